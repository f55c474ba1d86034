package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Operacje na tekstach: podzial na pola, konwersje, oczekiwanie.
 */
public class TextUtils {

	private TextUtils() {
	}

	/** Liczba pol tekstu rozdzielonych separatorem (pusty tekst: 0). */
	public static int getTokenCount(String text, String separator) {
		if (text == null || text.isEmpty()) return 0;
		return split(text, separator).length;
	}

	public static int count(String text, String separator) {
		return getTokenCount(text, separator);
	}

	/** Pole o numerze index (od 0) lub "" gdy go nie ma. */
	public static String getToken(String text, int index, String separator) {
		if (text == null) return "";
		String[] fields = split(text, separator);
		return index >= 0 && index < fields.length ? fields[index] : "";
	}

	public static String field(String text, int index, String separator) {
		return getToken(text, index, separator);
	}

	/** Podzial tekstu wg doslownego separatora, z zachowaniem pustych pol. */
	public static String[] split(String text, String separator) {
		ArrayList<String> fields = new ArrayList<>();
		int start = 0;
		int pos;
		while ((pos = text.indexOf(separator, start)) >= 0) {
			fields.add(text.substring(start, pos));
			start = pos + separator.length();
		}
		fields.add(text.substring(start));
		return fields.toArray(new String[0]);
	}

	public static int toInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static char charAt(String text, int index) {
		return text != null && index < text.length() ? text.charAt(index) : ' ';
	}

	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Liczby rozdzielone separatorem, np. "1,3,7". */
	public static String join(String separator, int[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) text.append(separator);
			text.append(values[i]);
		}
		return text.toString();
	}

	/**
	 * Zmiana strony kodowej tekstu. Tekst w UTF8 to zwykły tekst Javy; tekst w innej stronie
	 * (np. WINDOWS) to ciąg bajtów tej strony, po jednym znaku 0-255 na bajt (tak jak go
	 * czyta i pisze RandomAccessFile.readLine/writeBytes).
	 */
	public static String convert(String text, Charset from, Charset to) {
		String plain = from.equals(StandardCharsets.UTF_8) ? text
				: new String(text.getBytes(StandardCharsets.ISO_8859_1), from);
		return to.equals(StandardCharsets.UTF_8) ? plain
				: new String(plain.getBytes(to), StandardCharsets.ISO_8859_1);
	}

	/** Bajty ciągu zwróconego przez convert (po jednym bajcie na znak). */
	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
