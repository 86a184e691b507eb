/*
 * Holds one key's raw attributes and derives a display type and the public and secret flags from
 * them in setProperties. setProperties must run after algorithm and components are set.
 */
package DataLayer;

import BusinessLayer.Conversions;


public class AkisKey{
	public String type;
	public byte ID;
	public byte algorithm;
	public byte components;
	public byte features;
	
	public boolean isPublic=false;
	public boolean isPrivate=false;
	public boolean isSecret=false;

	public void setProperties(){
		if (algorithm == 1){
			type="DES";
			isSecret=true;
		}
		else if (algorithm == 2){
			type="3DES";
			isSecret=true;
		}
		else if (algorithm == 12){
			type="RSA";
		}
		else if (algorithm == 4){
			type="AES";
			isSecret=true;
		}
		else{
			type="Key";
		}
		
		// True when bit 0x20 of components is set: OR-ing with 0xFFFFFFDF leaves only that bit to
		// fill, so the result is -1 exactly then. For example, 0x21 gives -1.
		if((components | (0xFFFFFFDF)) == -1)
			isPublic = true;
	}
	
			
	public String toString(){
		return type+" - "+Conversions.hexBytetoHexString(ID);
	}
}
