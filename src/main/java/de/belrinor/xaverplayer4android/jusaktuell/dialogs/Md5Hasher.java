package de.belrinor.xaverplayer4android.jusaktuell.dialogs;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lower-case hex. The digest is open, so that a stream can be hashed piece by piece.
 */
public final class Md5Hasher
{
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public final MessageDigest digest;

	public Md5Hasher()
	{
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (final NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The MD5 of the text's UTF-8 bytes. */
	public String hash(final String text)
	{
		// Reset clears anything already fed through the public digest, so the hash covers only
		// this text.
		digest.reset();
		return hash(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
	}

	/** The bytes as hex. */
	public static String hash(final byte[] bytes)
	{
		final char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// The mask drops sign-extended bits. For byte 0xA5 (-91), >> 4 gives -6 and & 0x0f
			// gives 10, so 'a'; the low nibble gives '5'.
			hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(hex);
	}
}
