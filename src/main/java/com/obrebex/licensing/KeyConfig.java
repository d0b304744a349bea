/*
 * Checks 19-character serial strings against DSA signatures held in two static tables. Both verify
 * methods read characters 1 to 3 as a number whose digits are positions in charTable, and use 999
 * minus that number as the table index. They then turn dashes into spaces, build the shared public
 * key from four decoded numbers on first use, and verify the serial's bytes against the chosen
 * entry. Any exception during a check becomes a false result.
 */
package com.obrebex.licensing;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;

class KeyConfig
{
	/**
	 * Decoded when the class loads; initPublicKey uses this one as the generator g, the second as
	 * the prime p, the third as q and the fourth as the public value y.
	 */
	private static String decodedFirst = decodeString( "" );
	private static String decodedSecond = decodeString( "" );
	private static String decodedThird = decodeString( "" );
	private static String decodedFourth = decodeString( "" );
	private static PublicKey publicKey = null;

	private static final char[] charTable =
	{
	};

	// the signature tables are not part of the source
	private static final String[] serialSignatures = {};
	private static final String[] pairSignatures = {};

	private static void initPublicKey() throws Exception
	{
		KeyFactory keyFactory = KeyFactory.getInstance( decodeString( "" ) );

		BigInteger first = new BigInteger( decodedFirst );
		BigInteger second = new BigInteger( decodedSecond );
		BigInteger third = new BigInteger( decodedThird );
		BigInteger fourth = new BigInteger( decodedFourth );

		publicKey = keyFactory.generatePublic( new DSAPublicKeySpec( fourth, second, third, first ) );
	}

	static boolean verifySerial( String serial )
	{
		try
		{
			if (serial.length() != 19)
				return false;

			String prefix = serial.substring( 1, 4 );
			// A prefix worth 0 gives index 999 and one worth 999 gives index 0; a value above 999
			// goes negative and is rejected by the next test.
			int signatureIndex = 999 - parseBase16( prefix ).intValue();

			if (signatureIndex < 0 || signatureIndex > 999)
				return false;

			String normalized = normalizeSerial( serial );

			if (publicKey == null)
				initPublicKey();

			Signature signature = Signature.getInstance( decodeString( "" ) );

			signature.initVerify( publicKey );
			signature.update( normalized.getBytes() );

			boolean valid = signature.verify( new BigInteger( serialSignatures[signatureIndex] ).toByteArray() );

			if (!valid)
				return false;

			return true;
		}
		catch (Exception exception)
		{
			return false;
		}
	}

	/**
	 * The pair only picks the pairSignatures entry through its own prefix; the verified message is
	 * the normalized serial, so the signature must cover the serial.
	 */
	static boolean verifySerialPair( String pair, String serial )
	{
		try
		{
			if (pair.length() != 19 || serial.length() != 19)
				return false;

			String prefix = pair.substring( 1, 4 );
			int signatureIndex = 999 - parseBase16( prefix ).intValue();

			if (signatureIndex < 0 || signatureIndex > 999)
				return false;

			String normalized = normalizeSerial( serial );

			if (publicKey == null)
				initPublicKey();

			Signature signature = Signature.getInstance( decodeString( "" ) );

			signature.initVerify( publicKey );
			signature.update( normalized.getBytes() );

			boolean valid = signature.verify( new BigInteger( pairSignatures[signatureIndex] ).toByteArray() );

			if (!valid)
				return false;

			return true;
		}
		catch (Exception exception)
		{
			return false;
		}
	}

	private static String normalizeSerial( String serial )
	{
		// With KeyValidator.skipChecks set, the input comes back unchanged on the loop's first
		// pass; otherwise each dash becomes a space, so "AB-CD" turns into "AB CD".
		boolean flag = KeyValidator.skipChecks;
		StringBuffer buffer = new StringBuffer( 19 );

		for (int i = 0; i < serial.length(); ++i)
		{
			if (flag)
				return serial;

			if (serial.charAt( i ) == '-')
			{
				buffer.append( ' ' );
			}
			else
			{
				buffer.append( serial.charAt( i ) );
			}
		}

		return buffer.toString();
	}

	private static BigInteger parseBase16( String value )
	{
		boolean flag = KeyValidator.skipChecks;

		try
		{
			BigInteger result = new BigInteger( "" );
			char[] chars = value.toCharArray();
			BigInteger sixteen = new BigInteger( decodeString( "" ) );

			for (int i = 0; i < chars.length; ++i)
			{
				result = result.multiply( sixteen );

				if (flag)
					return result;

				int digit = -1;

				for (int f = 0; f < 16; ++f)
					if (charTable[f] == chars[i])
						digit = f;

				if (digit == -1)
					return new BigInteger( decodeString( "" ) );

				result = result.add( new BigInteger( String.valueOf( digit ) ) );
			}

			return result;
		}
		catch (Exception exception)
		{
			return new BigInteger( decodeString( "" ) );
		}
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5, so position 7 uses key 22;
	 * applying it twice gives back the input.
	 */
	private static String decodeString( String toBeDecoded )
	{
		char[] chars = toBeDecoded.toCharArray();
		int f = 0;

		if (f < chars.length) do
		{
			char c = chars[f];

			switch (f % 5)
			{
				case 0:
					c ^= 92;
					break;
				case 1:
					c ^= 'K';
					break;
				case 2:
					c ^= 22;
					break;
				case 3:
					c ^= 3;
					break;
				default:
					c ^= 'J';
			}

			chars[f] = c;

			++f;
		} while (f < chars.length);

		return new String( chars );
	}
}
