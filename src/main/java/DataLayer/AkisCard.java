/*
 * Wraps one PKCS#11 slot as a card record: the token-info fields are copied into the inherited
 * CK_TOKEN_INFO fields, and reader, session and feature state is added on top. Several getters
 * compute a value once and cache it. getVersion reads the ATR historical bytes, while getPhase and
 * getAppList query the card on their first call. getSerial falls back to a card command when no
 * serial is known. setVersions fills versionsTable at construction, mapping a two-byte OS code to
 * an OSVersion. Calls into the business-layer helpers pass this object itself, so those helpers
 * work on its fields.
 */
package DataLayer;

import BusinessLayer.AKiSFunctions;
import BusinessLayer.Conversions;
import BusinessLayer.JavaSmartCardIO;
import BusinessLayer.PKCS11Functions;

import GUILayer.CommonGUIParameters;

import java.util.Hashtable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;

import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;


/**
 * Extending CK_TOKEN_INFO puts the token fields (label, model, serialNumber and the rest) on the
 * card itself. tokenInfo keeps the source object and stays null when no token info was given.
 */
public class AkisCard extends CK_TOKEN_INFO{
    public long hSession=0;
    CK_TOKEN_INFO tokenInfo=null;
    public String cardReaderName;
    public int deviceslotNo;
    public int readerListIndex;
    public boolean status;
    public boolean isAKIS;
    public boolean isTokenInfo;
    /**
     * Cached localized phase name; it is null until getPhase or setPhase sets it.
     */
    private String phase;
    public boolean isLogin=false;
    public boolean isPKCS15Loaded;
    public String isPKCS15Active;
    public boolean isPKCS15_SecureMessagingOn;
    public boolean isSecureMessagingSessionActive = false;
    public boolean isICAO;
    
    
	public Card javaCard;
    
    /**
     * Set only through setVarsayilanSertifika, which keeps this object's isVarsayilan flag true
     * and clears the flag on the previous holder.
     */
    public AkisObject varsayilanCert = null;

	
    public ArrayList<AkisObject> objectList;

    /**
     * Cached result of getAppList. A null listing is not cached, so the next call fetches it
     * again.
     */
    public DFHeader[] appList;
	
    public enum OSVersion {Unknown,AKIS_V10i, AKIS_V11i, AKIS_V12i, AKIS_V12n, AKIS_V121i, AKIS_V121n, AKIS_V13i,AKIS_V121,
    	UKIS_V12h, UKIS_V121y,UKIS_V121s,UKIS_V121h,UKIS_V122h,AKIS_V122i, AKIS_V122n};
  
    /**
     * Null until getVersion runs. Failed detection stores Unknown, not null.
     */
    private OSVersion version=null;
    public String chipFirm=null;
    
    public String defaultCertLabel = null;
    /**
     * Filled by getHistorical: the index of the first historical byte in the ATR and the number of
     * historical bytes.
     */
    public int histOffset=0;
    public int histLen=0;
  
    
    /**
     * Keys are autoboxed Integer codes, so a lookup must use an int or Integer key. A Long or byte
     * key would never match.
     */
    public Hashtable versionsTable=new Hashtable(14);
    
    /**
     * Each code is the two ATR version bytes read as high*256+low. For example, the bytes 0x10 and
     * 0x12 give 0x1012.
     */
    public int akisv10i=0x1012;
    public int akisv11i=0x1112;
    public int akisv12i=0x1212;
    public int akisv12n=0x1213;
    public int akisv121i=0x1252;
    public int akisv121n=0x1253;
    public int ukisv12h=0x1221;
    public int ukisv121y=0x1261;
    public int ukisv121s=0x12A1;
    public int ukisv121h=0x1264;
    public int ukisv122h=0x12A4;
    public int akisv13i=0x1312;
    public int akisv122i=0x1292;
    public int akisv122n=0x1293;
    

	/**
	 * Copies every token field, then derives isAKIS from the model and detects the OS version.
	 * Detection connects to the card through getVersion. setVersions must run first so the lookup
	 * table is filled.
	 */
	public AkisCard (CK_TOKEN_INFO tokeninfo,int slotID, long hSession, int readerlistindex,String readername){
	   // Every inherited field starts null or zero and is overwritten below.
	   super(null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null);
	   setVersions();
		cardReaderName=readername;
		deviceslotNo=slotID;
		readerListIndex=readerlistindex;			
		this.hSession=hSession;
		tokenInfo=tokeninfo;
	    label=tokeninfo.label;
		manufacturerID=tokeninfo.manufacturerID;
		model=tokeninfo.model;
		serialNumber=tokeninfo.serialNumber;
		flags=tokeninfo.flags;
		ulMaxSessionCount=tokeninfo.ulMaxSessionCount;
		ulSessionCount=tokeninfo.ulSessionCount;
		ulMaxRwSessionCount=tokeninfo.ulMaxRwSessionCount;
		ulRwSessionCount=tokeninfo.ulRwSessionCount;
		ulMaxPinLen=tokeninfo.ulRwSessionCount;
		ulMaxPinLen=tokeninfo.ulMaxPinLen;
		ulMinPinLen=tokeninfo.ulMinPinLen;
		ulTotalPublicMemory=tokeninfo.ulTotalPublicMemory;
		ulFreePublicMemory=tokeninfo.ulFreePublicMemory;
		ulTotalPrivateMemory=tokeninfo.ulTotalPrivateMemory;
		ulFreePrivateMemory=tokeninfo.ulFreePrivateMemory;
		hardwareVersion=tokeninfo.hardwareVersion;
		firmwareVersion=tokeninfo.firmwareVersion;
		utcTime=tokeninfo.utcTime;
		objectList=new ArrayList<AkisObject>();
		phase=null;
			
		// Relies on tokenInfo and model having been assigned above.
		setAkis();
		isLogin=false;
	
		// Called for its caching side effect; the returned value is ignored.
		getVersion();
		}

	/**
	 * Used when no token info is available. The inherited fields stay null or zero, isAKIS is
	 * false, and no version detection happens, so version stays null until getVersion is called.
	 * Because serialNumber stays null, getSerial will ask the card.
	 */
	public AkisCard(int slotID, long hSession, int readerIndex, String description) {
	    super(null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, null, null);
	    setVersions();
		cardReaderName=description;
		readerListIndex=readerIndex;			
		this.hSession=hSession;
		deviceslotNo=slotID;
		tokenInfo=null;
		objectList=new ArrayList<AkisObject>();
		phase=null;
		isPKCS15Loaded=false;
		isAKIS=false;
		isICAO=false;
		isLogin=false;
	}

	/**
	 * Both constructors call this before anything reads versionsTable. Running it again only
	 * rewrites the same entries.
	 */
	public void setVersions(){
		  versionsTable.put(akisv10i, OSVersion.AKIS_V10i);
		  versionsTable.put(akisv11i, OSVersion.AKIS_V11i);
		  versionsTable.put(akisv12i, OSVersion.AKIS_V12i);
		  versionsTable.put(akisv12n, OSVersion.AKIS_V12n);
		  versionsTable.put(akisv121i, OSVersion.AKIS_V121i);
		  versionsTable.put(akisv121n, OSVersion.AKIS_V121n);
		  versionsTable.put(ukisv12h, OSVersion.UKIS_V12h);
		  versionsTable.put(ukisv121y, OSVersion.UKIS_V121y);
		  versionsTable.put(ukisv121s, OSVersion.UKIS_V121s);
		  versionsTable.put(ukisv121h, OSVersion.UKIS_V121h);
		  versionsTable.put(ukisv122h, OSVersion.UKIS_V122h);
		  versionsTable.put(akisv13i, OSVersion.AKIS_V13i);
		  versionsTable.put(akisv122i, OSVersion.AKIS_V122i);
		  versionsTable.put(akisv122n, OSVersion.AKIS_V122n);
	}	

	/**
	 * Order matters here: the secure-messaging flag is read first because the activeness query
	 * takes it as an argument.
	 */
	public void setIsPKCS15(){
		CommonGUIParameters.logger.log(Level.INFO, "ENTER");
		isPKCS15Loaded=PKCS11Functions.setPKCS15(this);
		isPKCS15_SecureMessagingOn = AKiSFunctions.AKS_PKCS15_isSecureMessagingOn(this,false);
		isPKCS15Active=AKiSFunctions.AKS_PKCS15_isPKCS15Active(this,isPKCS15_SecureMessagingOn);
		CommonGUIParameters.logger.log(Level.INFO, "EXIT, isPKCS15= "+isPKCS15Loaded+" isActive= "+isPKCS15Active);
	}
	
	/**
	 * Reuses the secure-messaging flag from the last setIsPKCS15 call. If setIsPKCS15 has not run,
	 * the field's default of false is passed.
	 */
	public void updatePKCS15Activeness(){
		CommonGUIParameters.logger.log(Level.INFO, "ENTER");
		isPKCS15Active=AKiSFunctions.AKS_PKCS15_isPKCS15Active(this, isPKCS15_SecureMessagingOn);
		CommonGUIParameters.logger.log(Level.INFO, "EXIT, isActive= "+isPKCS15Active);
	}
	
	
	/**
	 * Uses the serialNumber chars when they are present and asks the card only when they are null.
	 * Whatever results, including the localized Unknown text, is written back into serialNumber,
	 * so later calls do not send the command again.
	 */
	public String getSerial() throws CardException{
		if(CommonGUIParameters.logLevel>1){CommonGUIParameters.logger.log(Level.INFO, "ENTER");}
		String serial=" - ";
		if(serialNumber!=null){
			serial=new String(serialNumber);
		}
		else{
			serial=getSerialbyCommand();
		}
		if(serial==null){
			serial=CommonGUIParameters.languages.getString("Unknown");
			if(CommonGUIParameters.logLevel>1){CommonGUIParameters.logger.log(Level.WARNING, "NOT TAKEN");}
		}else{
			if(CommonGUIParameters.logLevel>1){CommonGUIParameters.logger.log(Level.INFO, "EXIT, serial: "+serial+" slot id: "+this.deviceslotNo);}
		}			
		setserialNumber(serial);	
		return serial;
	}
	
	
	/**
	 * Returns null when the card gives back no bytes; otherwise returns the hex text of the bytes.
	 */
	public String  getSerialbyCommand() throws CardException{
		CommonGUIParameters.logger.log(Level.INFO, "ENTER");
		String serial;
		byte[] byteSerial=AKiSFunctions.AKS_getSerial(this,false);
		if(byteSerial!=null){
			serial= Conversions.hexBytetoHexString(byteSerial);
		}
		else{
			serial=null;
		}
		CommonGUIParameters.logger.log(Level.INFO, "EXIT, serial: "+serial+"slot id: "+this.deviceslotNo);
		return serial;
	}
	
	
	public OSVersion getVersion(){
		if(CommonGUIParameters.logLevel>1){CommonGUIParameters.logger.log(Level.INFO, "ENTER");}
		// Once version is set, the card is not contacted again.
		if(version!=null){
			if(CommonGUIParameters.logLevel>1){CommonGUIParameters.logger.log(Level.INFO, "EXIT, version: "+version+" slot id: "+deviceslotNo);}
			return version;
		}
		else{	
			version=getVersion_usingHistoricalsinATR();
			if (version != null){
				setVersion(version);
			}else{
				setVersion(OSVersion.Unknown);
			}
		}
		if(CommonGUIParameters.logLevel>1){CommonGUIParameters.logger.log(Level.INFO, "EXIT, version: "+version+" slot id: "+deviceslotNo);}
		return version;
	}
	
	
	/**
	 * Picks the maker text from the last letter of the enum name. For example, AKIS_V12i ends in
	 * 'i', AKIS_V12n in 'n' and UKIS_V121y in 'y'. Any other ending, such as Unknown or UKIS_V12h,
	 * leaves the result null. The result is also stored in chipFirm.
	 */
	public String getChipFirm(){
		CommonGUIParameters.logger.log(Level.INFO, "ENTER");
		String chipfirm=null;
		// Makes sure version holds a value before toString is called on it below.
		if(version==null){
			getVersion();
		}
		if(version.toString().endsWith("i")){
			chipfirm="Infineon";
		}
		else if(version.toString().endsWith("n")){
			chipfirm="NXP";
		}	
		else if(version.toString().endsWith("y")){
			chipfirm="Yital";
		}	
		chipFirm=chipfirm;
		CommonGUIParameters.logger.log(Level.INFO, "EXIT, chipfirm: "+chipfirm+" slot id: "+deviceslotNo);
		return chipfirm;
	}
	
	
	public String getPhase(){
		CommonGUIParameters.logger.log(Level.INFO, "ENTER");
		String strphase;
		byte phase=0;
		// The card is asked only while no phase is cached; the localized name is then stored
		// through setPhase.
		if(this.phase!=null){
			strphase=this.phase;
		}else{

			phase = AKiSFunctions.AKS_getPhase(this,false);
			
			// Bytes at or above 0x80 are negative in Java, which is why those case labels carry
			// (byte) casts. For example, a returned 0xA5 arrives as -91 and matches case (byte)
			// 0xa5.
			switch(phase){
			case 0x50:
				strphase=CommonGUIParameters.languages.getString("Production");
				break;
			case 0x55:
				strphase=CommonGUIParameters.languages.getString("Initialization");
				break;
			case 0x5a:
				strphase=CommonGUIParameters.languages.getString("Personalization");
				break;
			case (byte) 0x99:
				strphase=CommonGUIParameters.languages.getString("Activation");
				break;
			case (byte) 0xa0:
				strphase=CommonGUIParameters.languages.getString("Administration");
				break;
			case (byte) 0xa5:
				strphase=CommonGUIParameters.languages.getString("Operation");
				break;
			case (byte) 0xaa:
				strphase=CommonGUIParameters.languages.getString("Death");
				break;	
			default:
				strphase=CommonGUIParameters.languages.getString("Unknown");
			}
			setPhase(strphase);
		}
	
		CommonGUIParameters.logger.log(Level.INFO, "EXIT, phase: "+strphase+" slot id: "+deviceslotNo);
		return strphase;
	}
	

	
	public void setPhase(String phs){
		phase=phs;
	}

	/**
	 * setAkis is not re-run here, so isAKIS keeps its earlier value.
	 */
	public void setModel(String h){
		model=h.toCharArray();	
	}
	
	
	
	public void setVersion(OSVersion dVer){
		version=dVer;
	}
	
	
	
	public void setserialNumber(String serial){
		serialNumber=serial.toCharArray();
	}
	
	
	
	/**
	 * isAKIS is true only when token info exists and the model text contains the tested substring.
	 * String.valueOf on the char array yields the array's contents, padding included.
	 */
	public void setAkis(){
		if(tokenInfo!=null &&String.valueOf(model).contains("AKIS")){
			isAKIS=true;
		}
		else isAKIS=false;
			
	}
	
	
	
	public CK_TOKEN_INFO getTokenInfo(){
		return tokenInfo;
	}

	
	/**
	 * Lists the children of the master file 3f00 once and caches the array.
	 */
	public DFHeader[] getAppList() throws CardException, UnsupportedEncodingException {
			
		CommonGUIParameters.logger.log(Level.INFO, "ENTER");
		if(appList!=null){
			return appList;
		}
		else{	
			appList=AKiSFunctions.AKS_Dir(this,"3f00",null,false);
			if(appList==null){
				CommonGUIParameters.logger.log(Level.INFO, "EXIT, # of applications: "+0 +"  slot id: "+this.deviceslotNo);
				return null;
			}
			else{
				CommonGUIParameters.logger.log(Level.INFO, "EXIT, # of applications: "+appList.length +" slot id: "+this.deviceslotNo);
				return appList;
			}
		}	
	}
	
	/**
	 * Clears the flag on the previous holder, then sets it on cert. Passing null throws
	 * NullPointerException after the old flag has already been cleared.
	 */
	public void setVarsayilanSertifika(AkisObject cert){
		if(varsayilanCert!=null){
			varsayilanCert.isVarsayilan=false;
		}
		varsayilanCert=cert;
		varsayilanCert.isVarsayilan=true;
	}
	
	
	  /**
	   * Parses an ISO 7816 ATR. The low nibble of T0 gives the historical byte count, and the high
	   * bits of T0 and each TDi say which of TA, TB, TC and TD follow. Returns false for an ATR
	   * longer than 33 bytes or one that ends before its interface bytes do; otherwise it sets
	   * histOffset and histLen.
	   */
	  public boolean getHistorical(byte[] atr_s)
	    {
	        byte      TD_VAR        = (byte) 0x80;
	        byte      TC_VAR        = 0x40;
	        byte      TB_VAR        = 0x20;
	        byte      TA_VAR        = 0x10;
	        byte      NBR_MASK      = 0x0F;
	        byte      history_cnt   = 0;

	        byte     tCnt = 1;
	        byte      cnt = 0;
	       
	        byte c=0;

	        if (atr_s.length > 33)
	        {
	            return false;
	        }

	        // T0 is byte 1, right after TS. For example, T0 = 0xDA gives 10 historical bytes.
	        history_cnt = (byte) (atr_s[1] & NBR_MASK);
	        
	        tCnt = 1;
	        
	        // walk the interface bytes (TA/TB/TC/TD) to find where the historical bytes start
	        do{  
	        	
	        	cnt=0;
	        	// On the first pass c is T0; on each later pass c is the TDi just reached.
	        	c = atr_s[tCnt];

                    if ((c & TA_VAR)!=0){
                    	cnt++;
                    }
                    if ((c & TB_VAR)!=0){
                    	cnt++;
                    }
                    if ((c & TC_VAR)!=0){
                    	cnt++;
                    }
                    // Skips the present TA/TB/TC bytes and lands on the next TD. For example, T0 =
                    // 0xB8 (TA1, TB1 and TD1 present) moves tCnt from 1 to 4, which is where TD1
                    // sits.
                    tCnt += cnt+1;
                    // A TDi that is set needs one more byte: the next TD.
                    if (tCnt > atr_s.length || (tCnt == atr_s.length && (c & TD_VAR) != 0)){
                    	return false;
                    }
                    
                    
	        }
                while (( c & TD_VAR) != 0);
	        
	        // After the last TDi without bit 0x80, tCnt points past that TDi's interface bytes, at
	        // the first historical byte.
	        histOffset = tCnt;
	        histLen    = history_cnt;
	        return true;

	    }
	
    /**
     * Returns Unknown when javaCard is null after connecting, when the ATR cannot be walked or has
     * too few historical bytes for the marker and code, when the marker is absent, or when the
     * code is not in versionsTable.
     */
    public OSVersion getVersion_usingHistoricalsinATR()
    {
    	byte[] version_local=new byte[2];
    	
    	
        byte[] uekae  = {0x55,  0x45, 0x4B, 0x41, 0x45}; 
        CommonGUIParameters.logger.log(Level.INFO, "ENTER");
        
        // Only the javaCard object stored by connecttoCard is used below; its ATR is read after
        // the disconnect.
        JavaSmartCardIO.connecttoCard(this);
        JavaSmartCardIO.disconnectfromCard(this);
   
        if(javaCard==null){
        	Logger.getLogger(AkisCard.class.getName()).log(Level.SEVERE, "java smartcardio card connection failed.");
        	CommonGUIParameters.logger.log(Level.SEVERE, "FAIL card=NULL");
        	return OSVersion.Unknown;
        }
        
        ATR atr = javaCard.getATR();  
        byte[] atr_bytes=atr.getBytes();

        // fewer than five historical bytes cannot hold the marker
        if(!getHistorical(atr_bytes) || histLen < 5){
        	return OSVersion.Unknown;
        }
        
        // the historical bytes must carry the "UEKAE" marker; the OS version follows it
		  if((atr_bytes[histOffset] != 0)&&(atr_bytes[histOffset] != -128)){
			  for(int i=0 ; i<5 ; i++){
				  if(atr_bytes[histOffset+i] != uekae[i]){
					  return OSVersion.Unknown;
				  }
			  }
			  // Gives key 0x1012, which setVersions maps to AKIS_V10i.
			  version_local[0]=0x10;
			  version_local[1]=0x12;
		  }
		  else{
			  // two bytes before the marker, the marker and the two code bytes take nine
			  if(histLen < 9){
				  return OSVersion.Unknown;
			  }
			  for(int i=0 ; i<5 ; i++){
				  if(atr_bytes[histOffset+2+i] != uekae[i]){
					  return OSVersion.Unknown;
				  }
			  }
			  version_local[0]=atr_bytes[histOffset+7];
			  version_local[1]=atr_bytes[histOffset+8];
		  }

		 
		  int byte1;
		  int byte2;
		  
		  // Each byte is turned into hex text and parsed back in base 16 to get a non-negative
		  // value for the key. Widening byte 0xA1 directly would give -95 and match no key.
		  byte1=Integer.parseInt(Conversions.hexBytetoHexString(version_local[0]), 16);
		  byte2=Integer.parseInt(Conversions.hexBytetoHexString(version_local[1]), 16);

		  // For example, the bytes 0x12 and 0xA1 give 18*256+161 = 4769 = 0x12A1, the UKIS_V121s
		  // key.
		  int searchKey=byte1*256+byte2;

		  // The int key autoboxes to Integer, so it matches the keys stored by setVersions.
		  OSVersion value=(OSVersion) versionsTable.get(searchKey);
		  
		  if(value!=null){  
			  return value;
          }
          else{
        	  return OSVersion.Unknown;
          }	    
	    }	
}
