package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * All state is static: strings are looked up by numeric id in the table read from /i18n.dat, and
 * {n} placeholders are filled from arguments.
 */
public final class Localization {

	/////////////////////////////////////////////////////////////////
	// public stuff
	/////////////////////////////////////////////////////////////////

	/**
	 * Returns the country calling code that leads the given phone number, which is one, two or
	 * three digits long depending on its prefix.
	 * 
	 * @param phoneNumber
	 *            the phone number
	 * 
	 * @return the country calling code
	 */
	public static String getCountryCode(String phoneNumber) {
		// One-digit codes are tried before the three-digit prefixes, and any other number gets a
		// two-digit code; "7x" gives "7", "21x" gives "21x", "40x" gives "40".
		// phoneNumber must be at least as long as the code it yields.
		for (int i = 0; i < oneDigitCountryCodes.length; i++) {
			if (phoneNumber.startsWith(oneDigitCountryCodes[i])) {
				return phoneNumber.substring(0, 1);
			}
		}

		for (int i = 0; i < threeDigitCodePrefixes.length; i++) {
			if (phoneNumber.startsWith(threeDigitCodePrefixes[i])) {
				return phoneNumber.substring(0, 3);
			}
		}

		return phoneNumber.substring(0, 2);
	}

	/**
	 * Loads the strings for the phone's current system locale.
	 * 
	 * @return true if any strings were loaded. False otherwise.
	 */
	private static boolean loadLocale() {
		// A phone without the property loads the base strings alone.
		String locale = System.getProperty("microedition.locale");
		return loadBundles(locale != null ? locale : "");
	}
	
	private static boolean loadBundles(String phoneLocale) {
		boolean success = false;
		// The table exists before any block is read. After a failed load strings is therefore
		// non-null, later calls do not load again, and every lookup misses and returns "???".
		strings = new Hashtable();
		
		// Opening closes any reader already open, so no other resource load may run until the
		// close below.
		ResourceLoader.open("/i18n.dat");
		
		for (int i = 0; i < 9; i++) {
			byte[] localeContent = ResourceLoader.readBytes();
			// Block 0 always loads as the base; after it, at most the one block matching the
			// locale language loads and overwrites the same keys. All 9 blocks are read in order
			// either way, so the file position stays in step.
			if (i == 0 || (i == 1 && phoneLocale.startsWith("de")) || (i == 2 && phoneLocale.startsWith("fr"))
					|| (i == 3 && phoneLocale.startsWith("es"))
					|| (i == 4 && phoneLocale.startsWith("nl"))
					|| (i == 5 && phoneLocale.startsWith("it"))
					|| (i == 6 && phoneLocale.startsWith("ru"))
					|| (i == 7 && phoneLocale.startsWith("pt"))
					|| (i == 8 && phoneLocale.startsWith("hu"))) {
				// A block that fails to decode is skipped, and success reflects only the blocks
				// that did load.
				try {
					loadBundle(localeContent);
					success = true;
				} catch (IOException e) {
					// continue with next locale
				}
			}
			
		}
		ResourceLoader.close();

		// return false if loading of the locale failed
		return success;
	}

	/**
	 * With no arguments, any placeholder in the string becomes "???".
	 */
	public final static String getString(int id) {
		return getFormatted(id, null);
	}

	/**
	 * Get the localized string from a resource file and substitute any placeholders with given
	 * arguments.
	 * 
	 */
	public final static String getFormatted(int id, Object[] args) {
		// Strings load lazily on first use; if nothing loads, strings stays null and every lookup
		// returns "???".
		if (strings == null && !loadLocale()) {
			return "???";
		}

		StringBuffer result = new StringBuffer();
		String str;

		// Ids are looked up as decimal strings, so id 31 finds the line keyed "1F" in the file.
		if ((str = (String) strings.get("" + id)) == null) {
			return "???";
		}

		int length = str.length();
		int depth = 0;
		int i;
		int argStart = -1;
		int lastPos = 0;

		// Placeholders are {n}. Only the outermost braces count, and anything nested inside goes
		// to formatArg as text. "a{0}b" with args {"X"} gives "aXb".
		for (i = 0; i < length; i++) {
			if (str.charAt(i) == '{') {
				depth++;

				if (depth == 1) {
					argStart = i;
					// Text before an outer brace is flushed here; text inside the braces is not
					// copied.
					result.append(str.substring(lastPos, i));
					lastPos = i;
				}

			}

			if (str.charAt(i) == '}') {
				if (depth == 1) {
					result.append(formatArg(str.substring(argStart + 1, i), args));
					argStart = -1;
					lastPos = i + 1;
				}

				// A stray '}' outside any placeholder stays in the text but takes depth below
				// zero, so a later '{' then does not start a placeholder.
				depth--;
			}
		}

		// An unclosed brace makes the rest of the string a placeholder; "a{0" with {"X"} gives
		// "aX".
		if (depth > 0) {
			result.append(formatArg(str.substring(argStart + 1), args));
		} else {
			result.append(str.substring(lastPos));
		}

		return result.toString();
	}

	/**
	 * Loads a specific locale from a block of the i18n.dat file.
	 * 
	 * @param content
	 *            the block of the i18n.dat file
	 * 
	 * @throws IOException
	 *             if the content can't be decoded as UTF-8
	 */
	private static synchronized void loadBundle(byte[] content) throws IOException {
		String[] tmp = TextUtil.split(
				new String(content, "UTF-8"), "\n");

		for (int i = 0; i < tmp.length; i++) {
			if (tmp[i].length() > 0) {
				// Only the first '=' splits, so values may contain '='; "A=b=c" stores "b=c" under
				// "10".
				int idx = tmp[i].indexOf("=");

				if (idx == -1) {
					continue;
				}

				// Keys in the file are hex but are stored as decimal strings; "1F=x" is saved
				// under "31". A key that is not hex throws NumberFormatException.
				strings.put("" + Integer.parseInt(tmp[i].substring(0, idx), 16), unescape(idx < tmp[i].length() ? tmp[i].substring(idx + 1) : ""));

			}
		}
	}

	private static String unescape(String value) {
		// Only the two characters backslash and n become a newline; other backslash sequences stay
		// as written.
		return TextUtil.replace(value, "\\n", "\n");
	}

	/////////////////////////////////////////////////////////////////
	// private stuff
	/////////////////////////////////////////////////////////////////

	private static String formatArg(String ph, Object[] args) {
		try {
			// A leading minus parses, so "{-1}" gets here and fails the range check.
			int x = Integer.parseInt(ph);
			// A placeholder that is not a number, is out of range, or points to a null argument
			// turns into "???".
			if (args != null && x >= 0 && x < args.length && args[x] != null) {
				return args[x].toString();
			} else {
				return "???";
			}
		} catch (NumberFormatException e) {
		}
		return "???";
	}

	/////////////////////////////////////////////////////////////////
	// network names
	/////////////////////////////////////////////////////////////////

	public static String getNetworkName(String networkCode) {
		// Codes match exactly and case-sensitively; any other code gives "???".
		if (networkCode.equals("icq")) {
			return getString(289);
		}
		if (networkCode.equals("msn")) {
			return getString(290);
		}
		if (networkCode.equals("aim")) {
			return getString(287);
		}
		if (networkCode.equals("yahoo")) {
			return getString(291);
		}
		if (networkCode.equals("gtalk")) {
			return getString(288);
		} else {
			return "???";
		}
	}
	
	/////////////////////////////////////////////////////////////////
	// cached data
	/////////////////////////////////////////////////////////////////

	// loaded on first use
	private static Hashtable strings;

	/**
	 * Defines the list of the prefixes of all 1 character codes.
	 */
	private final static String[] oneDigitCountryCodes = new String[] { "1",
	// add more prefixes with a length of 1 character here
			"7", };
	
	/**
	 * Defines the list of the prefixes of all 3 character codes.
	 */
	private final static String[] threeDigitCodePrefixes = new String[] { "21", "22", "23",
			"24", "25", "26", "29", "35", "37", "38", "42", "50", "59", "66", "67", "68", "69",
			"80", "85", "86", "87", "88", "96", "97", "99",
			"28", "83", "89" };

} // end of class Localization
