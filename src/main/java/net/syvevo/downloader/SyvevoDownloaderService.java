/*
 * Supplies the expansion downloader library's DownloaderService with a licensing public key, a
 * salt and the alarm receiver class name. getPublicKey rebuilds the key on every call: it passes
 * six byte tables, each with its own mask string, through xorWithKey and joins the six results in
 * order.
 */
package net.syvevo.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SyvevoDownloaderService extends DownloaderService {
    /**
     * getSALT returns this same static array on every call, not a copy.
     */
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };


    
    @Override
	public String getPublicKey() {
		// The key is stored in six XOR-masked parts, each decoded with its own mask string
		String key1 = "abhklbzuaXT(TRuDau0lTA0buSPbRlYmKkcEkoE6q248Lijrb5pZFGY/NipT9QYlq9Tkgk";
		byte[] xorro1 = new byte[] {44,43,33,41,37,8,59,59,35,63,63,89,60,57,28,3,88,2,0,46,21,16,117,36,52,18,31,33,19,61,97,44,6,34,42,7,40,8,14,117,48,99,113,121,63,46,38,10,47,123,51,0,14,44,27,4,119,15,36,5,96,32,59,6,59,104,57,7,76};
		
		String key2 = "w0BAQEFAAOCAQ8AMIIBCgPTLO1VAre9//VGLstp8Cj0YPwAi/NipT9QYlafwvfAGEka2561";
		byte[] xorro2 = new byte[] {34,5,50,117,36,118,37,8,56,122,7,3,6,64,56,55,13,48,5,48,35,28,61,38,61,83,99,49,40,35,126,118,0,24,46,60,39,77,33,97,47,27,9,13,59,52,59,24,23,55,4,67,6,10,51,14,13,56,9,18,17,18,15,15,32,27,83,93,127,6};
		
		String key3 = "zhRAmq623cIy5DBWBAQEFAAOCAQ8AMIIBCgKCAQEAsGLA0buSPbRl/VGLstp8MSyl5BLClR";
		byte[] xorro3 = new byte[] {77,35,16,35,0,18,120,119,126,42,25,45,121,11,115,1,3,51,52,124,105,118,14,30,118,16,104,113,16,3,123,51,5,58,62,39,19,44,7,112,110,37,47,56,43,106,20,61,26,123,11,107,31,123,6,35,38,64,62,2,117,14,37,73,63,118,26,116,8,91};
		
		String key4 = "Q9Z1lJPJGxhCnYuhABdwzllYlPmV5/VhtjZvHI+i9EMIPTLO1VAre9/x7gkjkE87a0zZiyT";
		byte[] xorro4 = new byte[] {105,94,23,98,21,38,101,8,11,59,4,17,44,40,23,31,4,18,48,34,48,41,25,110,67,58,89,38,97,22,1,2,59,31,30,23,61,121,71,61,120,117,47,60,3,4,46,29,93,121,23,53,41,74,91,8,15,36,1,90,50,21,79,118,8,81,0,24,29,21};
		
		String key5 = "sGLxMNCZHkB+9fT9w0BAQABdwzllzr2FyArjT9WjOuDau0lTA0buSPbRl/VGLstp8Ca8132";
		byte[] xorro5 = new byte[] {32,53,6,20,30,125,18,99,18,90,46,97,105,44,19,65,31,115,44,24,36,41,3,38,19,13,22,0,22,8,64,116,63,56,51,24,62,18,19,27,127,27,22,87,52,69,37,57,2,9,11,52,50,34,46,11,1,100,61,36,9,24,27,53,14,50,83,12,9,106};
		
		String key6 = "M0IIBIjANBgkyYlPmV5/VhtGxhCnYuhABdwzllzr2FyArj+Q9IQNBbmcNEMIPTLO1rLYrLY";
		byte[] xorro6 = new byte[] {53,7,46,34,40,34,47,121,121,35,87,17,35,48,21,4,60,6,77,0,52,18,28,21,57,5,50,88,107,32,2,116,114,14,2,32,61,37,62,51,99,7,59};
		
		// Each part decodes to exactly as many bytes as its table holds, so only a prefix of the
		// mask is used when the table is shorter. For example, the sixth table has 43 entries. new
		// String decodes the bytes with the platform default charset.
		String re_key1 = new String(xorWithKey(xorro1, key1.getBytes()));
		String re_key2 = new String(xorWithKey(xorro2, key2.getBytes()));
		String re_key3 = new String(xorWithKey(xorro3, key3.getBytes()));
		String re_key4 = new String(xorWithKey(xorro4, key4.getBytes()));
		String re_key5 = new String(xorWithKey(xorro5, key5.getBytes()));
		String re_key6 = new String(xorWithKey(xorro6, key6.getBytes()));
		
		// The parts must be joined in order, one through six; any other order yields a different
		// key.
		return re_key1 + re_key2 + re_key3 + re_key4 + re_key5 + re_key6;
	}
	
	  /**
	   * Each input byte is XORed with the key byte at the same index, and the key wraps through i
	   * % key.length, so the output is as long as the input. Applying the function twice with the
	   * same key restores the input. An empty key throws ArithmeticException.
	   */
	  private static byte[] xorWithKey(byte[] input, byte[] key) {
          byte[] out = new byte[input.length];
          for (int i = 0; i < input.length; i++) {
              out[i] = (byte) (input[i] ^ key[i%key.length]);
          }
          return out;
      }
    
    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Returns the binary name of the AlarmReceiver class from this package.
        return AlarmReceiver.class.getName();
    }
}
