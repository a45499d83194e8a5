/*
 * Makes and checks short password codes, and also computes a salted SHA-512 hex hash. encript
 * draws two random seed characters, then derives ten more from each password byte XORed with both
 * seeds and the position. Each result goes through charTable and then sBitChars. check reads the
 * seed back from the first two characters of a stored code, repeats the same derivation and
 * compares the whole string, so the two methods and both tables must stay in step. encryptString
 * stands apart: it prefixes a fixed salt and returns a 128-digit hex SHA-512 digest.
 */
package com.draredor.view.util;

import com.draredor.view.LogUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 페스워드 인증 함수 말그대로 페스워드를 체크한다.
 *
 */
public final class Password {

	/**
	 * Output alphabet of 32 characters; every character of an encript result is picked from here
	 * by an index read from charTable.
	 */
	protected final static char [] sBitChars =
		{	'N','8','D','P','2','U','T','X','B','R',
			'M','9','W','5','F','E','L','A','J','H',
			'3','S','C','6','Q','4','Z','7','K','Y',
			'V','G'};

	/**
	 * 256 entries so that any value masked with 0xFF can index it; each entry is then used as an
	 * index into sBitChars, so entries must stay below 32. Editing any entry changes the
	 * derivation and stored codes will no longer pass check.
	 */
	protected final static char [] charTable = new char[256];
	static {
		charTable[0] = 14;
		charTable[1] = 13;
		charTable[2] = 2;
		charTable[3] = 26;
		charTable[4] = 4;
		charTable[5] = 20;
		charTable[6] = 16;
		charTable[7] = 1;
		charTable[8] = 13;
		charTable[9] = 31;
		charTable[10] = 29;
		charTable[11] = 3;
		charTable[12] = 11;
		charTable[13] = 13;
		charTable[14] = 13;
		charTable[15] = 4;
		charTable[16] = 0;
		charTable[17] = 14;
		charTable[18] = 19;
		charTable[19] = 6;
		charTable[20] = 15;
		charTable[21] = 24;
		charTable[22] = 10;
		charTable[23] = 25;
		charTable[24] = 5;
		charTable[25] = 27;
		charTable[26] = 28;
		charTable[27] = 4;
		charTable[28] = 11;
		charTable[29] = 16;
		charTable[30] = 15;
		charTable[31] = 11;
		charTable[32] = 18;
		charTable[33] = 11;
		charTable[34] = 29;
		charTable[35] = 20;
		charTable[36] = 16;
		charTable[37] = 20;
		charTable[38] = 23;
		charTable[39] = 1;
		charTable[40] = 14;
		charTable[41] = 3;
		charTable[42] = 24;
		charTable[43] = 29;
		charTable[44] = 15;
		charTable[45] = 25;
		charTable[46] = 26;
		charTable[47] = 10;
		charTable[48] = 1;
		charTable[49] = 9;
		charTable[50] = 9;
		charTable[51] = 24;
		charTable[52] = 4;
		charTable[53] = 13;
		charTable[54] = 9;
		charTable[55] = 9;
		charTable[56] = 16;
		charTable[57] = 3;
		charTable[58] = 16;
		charTable[59] = 22;
		charTable[60] = 12;
		charTable[61] = 15;
		charTable[62] = 21;
		charTable[63] = 19;
		charTable[64] = 21;
		charTable[65] = 30;
		charTable[66] = 6;
		charTable[67] = 21;
		charTable[68] = 28;
		charTable[69] = 2;
		charTable[70] = 13;
		charTable[71] = 26;
		charTable[72] = 17;
		charTable[73] = 2;
		charTable[74] = 8;
		charTable[75] = 11;
		charTable[76] = 9;
		charTable[77] = 21;
		charTable[78] = 27;
		charTable[79] = 21;
		charTable[80] = 21;
		charTable[81] = 31;
		charTable[82] = 7;
		charTable[83] = 17;
		charTable[84] = 0;
		charTable[85] = 13;
		charTable[86] = 0;
		charTable[87] = 15;
		charTable[88] = 5;
		charTable[89] = 29;
		charTable[90] = 31;
		charTable[91] = 7;
		charTable[92] = 23;
		charTable[93] = 13;
		charTable[94] = 2;
		charTable[95] = 31;
		charTable[96] = 25;
		charTable[97] = 8;
		charTable[98] = 10;
		charTable[99] = 0;
		charTable[100] = 9;
		charTable[101] = 13;
		charTable[102] = 2;
		charTable[103] = 1;
		charTable[104] = 6;
		charTable[105] = 6;
		charTable[106] = 12;
		charTable[107] = 0;
		charTable[108] = 0;
		charTable[109] = 1;
		charTable[110] = 31;
		charTable[111] = 28;
		charTable[112] = 4;
		charTable[113] = 3;
		charTable[114] = 31;
		charTable[115] = 15;
		charTable[116] = 14;
		charTable[117] = 16;
		charTable[118] = 23;
		charTable[119] = 17;
		charTable[120] = 4;
		charTable[121] = 3;
		charTable[122] = 31;
		charTable[123] = 7;
		charTable[124] = 7;
		charTable[125] = 15;
		charTable[126] = 7;
		charTable[127] = 25;
		charTable[128] = 0;
		charTable[129] = 14;
		charTable[130] = 4;
		charTable[131] = 4;
		charTable[132] = 20;
		charTable[133] = 4;
		charTable[134] = 12;
		charTable[135] = 25;
		charTable[136] = 24;
		charTable[137] = 23;
		charTable[138] = 24;
		charTable[139] = 2;
		charTable[140] = 29;
		charTable[141] = 30;
		charTable[142] = 4;
		charTable[143] = 21;
		charTable[144] = 29;
		charTable[145] = 15;
		charTable[146] = 11;
		charTable[147] = 5;
		charTable[148] = 3;
		charTable[149] = 4;
		charTable[150] = 2;
		charTable[151] = 11;
		charTable[152] = 9;
		charTable[153] = 7;
		charTable[154] = 26;
		charTable[155] = 3;
		charTable[156] = 1;
		charTable[157] = 8;
		charTable[158] = 30;
		charTable[159] = 25;
		charTable[160] = 27;
		charTable[161] = 16;
		charTable[162] = 0;
		charTable[163] = 29;
		charTable[164] = 0;
		charTable[165] = 12;
		charTable[166] = 5;
		charTable[167] = 3;
		charTable[168] = 3;
		charTable[169] = 29;
		charTable[170] = 28;
		charTable[171] = 6;
		charTable[172] = 19;
		charTable[173] = 8;
		charTable[174] = 10;
		charTable[175] = 11;
		charTable[176] = 14;
		charTable[177] = 25;
		charTable[178] = 31;
		charTable[179] = 22;
		charTable[180] = 21;
		charTable[181] = 16;
		charTable[182] = 27;
		charTable[183] = 5;
		charTable[184] = 6;
		charTable[185] = 16;
		charTable[186] = 18;
		charTable[187] = 28;
		charTable[188] = 17;
		charTable[189] = 12;
		charTable[190] = 10;
		charTable[191] = 13;
		charTable[192] = 18;
		charTable[193] = 21;
		charTable[194] = 22;
		charTable[195] = 8;
		charTable[196] = 14;
		charTable[197] = 10;
		charTable[198] = 6;
		charTable[199] = 18;
		charTable[200] = 23;
		charTable[201] = 9;
		charTable[202] = 31;
		charTable[203] = 21;
		charTable[204] = 23;
		charTable[205] = 9;
		charTable[206] = 31;
		charTable[207] = 7;
		charTable[208] = 22;
		charTable[209] = 8;
		charTable[210] = 12;
		charTable[211] = 26;
		charTable[212] = 6;
		charTable[213] = 30;
		charTable[214] = 27;
		charTable[215] = 2;
		charTable[216] = 0;
		charTable[217] = 30;
		charTable[218] = 27;
		charTable[219] = 11;
		charTable[220] = 24;
		charTable[221] = 11;
		charTable[222] = 18;
		charTable[223] = 0;
		charTable[224] = 31;
		charTable[225] = 22;
		charTable[226] = 7;
		charTable[227] = 23;
		charTable[228] = 20;
		charTable[229] = 30;
		charTable[230] = 6;
		charTable[231] = 1;
		charTable[232] = 11;
		charTable[233] = 17;
		charTable[234] = 5;
		charTable[235] = 4;
		charTable[236] = 3;
		charTable[237] = 29;
		charTable[238] = 20;
		charTable[239] = 18;
		charTable[240] = 26;
		charTable[241] = 11;
		charTable[242] = 27;
		charTable[243] = 19;
		charTable[244] = 1;
		charTable[245] = 22;
		charTable[246] = 3;
		charTable[247] = 11;
		charTable[248] = 14;
		charTable[249] = 15;
		charTable[250] = 12;
		charTable[251] = 6;
		charTable[252] = 15;
		charTable[253] = 30;
		charTable[254] = 24;
		charTable[255] = 8;
	}

	/**
	 * Shared generator used only to choose seed characters.
	 */
	private final static Random rand = new Random();

	/**
	 * nextDouble() is in [0,1), so times 32 and truncated gives 0..31; only the first 32 charTable
	 * entries ever choose a seed. The two characters are drawn independently and may be equal.
	 */
	private final static char [] get_seed()
	{
		char [] seed = new char[2];

		seed[0] = sBitChars[charTable[(int)(rand.nextDouble() * 32)]];
		seed[1] = sBitChars[charTable[(int)(rand.nextDouble() * 32)]];

		return seed;
	}

	/**
	 * Always returns 12 characters: the two seed characters, then one per position 0..9. Only the
	 * first 10 password bytes count, so under the same seed two passwords that differ only after
	 * the tenth byte give the same code.
	 */
	public final static String encript(String pw) {

		char[] p = new char[12];
		char[] seed = get_seed();
		p[0]= seed[0];
		p[1]= seed[1];

		// Stays empty for a null password or a failed encoding, which then encode exactly like "".
		byte[] pwBytes = new byte [0];
		if (pw != null) {
			try {
				// ISO-8859-1 gives one byte per character; characters outside it become '?'.
				pwBytes = pw.getBytes("8859_1");
			} catch (UnsupportedEncodingException ex) {
			}
		}

		int len = pwBytes.length;
		for (int i = 0; i < 10; ++i) {
            if (i < len) {
            	byte x = pwBytes[i];
                // x is a signed byte, so 0xE9 arrives as -23 and is sign-extended in the XOR; the
                // & 0xFF brings the index back into 0..255. XORing in i makes the same byte at
                // different positions map differently.
                p[i + 2] = (sBitChars[charTable[(x ^ p[0] ^ p[1] ^ i) & 0xFF]]);
            } else {
            	// Padding positions depend only on the seed and i: "guest" has 5 bytes, so p[7] to
            	// p[11] all come from this branch.
            	p[i + 2] = (sBitChars[charTable[(p[0] ^ p[1] ^ i) & 0xFF]]);
            }
        }

        return new String(p);
	}

	/**
	 * Takes the seed from the stored code instead of generating one, then repeats encript's loop.
	 * A null pw is treated as an empty password.
	 */
	public final static boolean check(String pw, String enc_pw) {

		if (enc_pw == null)
			return false;

		// Guards the two charAt calls; a one-character or empty code cannot hold a seed.
		if (enc_pw.length() < 2)
			return false;

		char[] p = new char[12];
		p[0]= enc_pw.charAt(0);
		p[1]= enc_pw.charAt(1);

		byte[] pwBytes = new byte [0];
		if (pw != null) {
			try {
				pwBytes = pw.getBytes("8859_1");
			} catch (UnsupportedEncodingException ex) {
			}
		}

		int len = pwBytes.length;
		for (int i = 0; i < 10; ++i) {
            if (i < len) {
            	byte x = pwBytes[i];
                p[i + 2] = (sBitChars[charTable[(x ^ p[0] ^ p[1] ^ i) & 0xFF]]);
            } else {
            	p[i + 2] = (sBitChars[charTable[(p[0] ^ p[1] ^ i) & 0xFF]]);
            }
        }

        // The comparison also checks length, so a stored code that is not exactly 12 characters
        // never matches.
        return new String(p).equals(enc_pw);
	}

	/**
	 * Hashes the salt followed by the password, with bytes taken in the platform default charset.
	 * The digest is read as a positive BigInteger and printed in base 16. It does not use the seed
	 * scheme above.
	 */
	public static String encryptString(String password) {
		String encryptPwd = null;
		String salt = "SALT_PLACEHOLDER";
		String tmpPwd = salt + password;
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-512");
			// Signum 1 stops a high first bit from becoming a minus sign. toString(16) drops
			// leading zeros, so a 64-byte digest starting with 0x0A prints only 127 digits.
			encryptPwd = new BigInteger(1, messageDigest.digest(tmpPwd.getBytes())).toString(16);
		}
		catch (NoSuchAlgorithmException e) {
			LogUtil.error(e);
		}
		finally {
			messageDigest.reset();
		}
		// Prepends a single '0' when the text is under 128 digits, so the 127-digit example above
		// becomes 128.
		if ( encryptPwd.length() < 128 ) {
			encryptPwd = "0" + encryptPwd ;
		}
		return encryptPwd;
	}

	/**
	 * Encodes "guest", prints the seed prefix and the code, then runs check with the different
	 * password "hello" against that code.
	 */
	public static void main(String args[]) {
		String passwd = "guest";
		String enc_pw = encript(passwd);
		String seed = enc_pw.substring(0, 2);

		System.out.println("seed:"+seed+", passwd:"+passwd+", final:"+enc_pw);

		System.out.println("checked : " + check("hello",enc_pw));
	}
}
