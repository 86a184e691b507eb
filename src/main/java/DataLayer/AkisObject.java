/*
 * Represents one PKCS#11 object handle on its owning card, with a display label. The label starts
 * as " - " and isVarsayilan starts false until AkisCard.setVarsayilanSertifika sets it.
 */
package DataLayer;

public class AkisObject{
	public String label;
	public Long type;
	public byte[] serialNumber;
	public byte[] ID;
	public boolean isVarsayilan;
	private AkisCard owner;
	public long handle;


	public AkisObject(AkisCard owner, long handle) {
		this.owner = owner;
		this.handle = handle;
		this.isVarsayilan = false;
		this.label = " - ";		
	}


	public AkisCard getOwner() {
		return owner;
	}
	
	public long getHandle(){
		return this.handle;
	}
	
	public String toString(){
		return label;
	}
}
