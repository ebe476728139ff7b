/*
 * Native byte-array conversions from the encryptXML library, loaded at class initialization.
 */
package app.pub;

public class myso 
{
    public native static byte[] getfrombyte(byte[] src);

    public native static byte[] settobyte(byte[] src);

	static {
		System.loadLibrary("encryptXML");
	}
	
}
