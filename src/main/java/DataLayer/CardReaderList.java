/*
 * Shared static list of readers, a single instance visible to every caller in the process.
 */
package DataLayer;

import java.util.ArrayList;


public class CardReaderList{
	public static ArrayList<CardReader> readers=new ArrayList<CardReader>();
		
}
