/*
 * Turns stack-trace or signature text into HTML. Angle brackets are escaped, newlines optionally
 * become <br>, and the text is split on spaces and punctuation so runs of keywords and each
 * Class.method( pattern can be wrapped in colored font tags. The two static sets are filled once
 * in the static block and only read afterwards: keywords drives coloring, and postfix decides
 * which class names are bolded.
 */
package com.draredor.view.util;

import java.util.Enumeration;
import java.util.StringTokenizer;

import jennifer.util.StringSet;

public class ColoringUtil {
	private static final StringSet postfix = new StringSet(37, 1.0f);
	private static final StringSet keywords = new StringSet(37, 1.0f);
	static {
		keywords.put("public");
		keywords.put("protected");
		keywords.put("private");
		keywords.put("final");
		keywords.put("synchronized");
		keywords.put("static");
		keywords.put("extends");
		keywords.put("implements");
		keywords.put("int");
		keywords.put("byte");
		keywords.put("float");
		keywords.put("double");
		keywords.put("char");
		keywords.put("boolean");
		keywords.put("long");
		keywords.put("void");
		keywords.put("throws");
		keywords.put("sread");
		keywords.put("swrite");
		keywords.put("fread");
		keywords.put("fwrite");

		postfix.put("EJB");
		postfix.put("Ejb");
		postfix.put("Dao");
		postfix.put("DAO");
		postfix.put("VO");
		postfix.put("Vo");
		postfix.put("_jsp");
		postfix.put("_jsp_0");
		postfix.put("_jsp_1");
		postfix.put("_jsp_2");
		postfix.put("_jsp_3");
		postfix.put("_jsp_4");
		postfix.put("_jsp_5");
		postfix.put("_jsp_6");
		postfix.put("_jsp_7");
		postfix.put("_jsp_8");
		postfix.put("_jsp_9");
		postfix.put("_jsp_10");
		postfix.put("_jsp_11");
		postfix.put("_jsp_12");
		postfix.put("Bean");
	}

	/**
	 * Null becomes an empty string; the three-argument form needs a non-null string.
	 */
	public static String stackColoring(String s) {
		if (s == null) {
			return "";
		}

		return stackColoring(s, false, false);
	}
	
	public static String stackColoring(String s, boolean bold, boolean BR) {
		StringBuffer buf = new StringBuffer();
		int count = 0;
		int x = 0;

		// Each entity is padded with spaces, so the tokenizer below splits it off as its own word
		// instead of merging it into a neighbour.
		while ((x = s.indexOf('<')) != -1) {
			buf.append(s.substring(0, x) + " &lt; ");
			s = s.substring(x + 1);
			count++;
		}
		if (count > 0) {
			buf.append(s);
			s = buf.toString();
			buf.setLength(0);
		}

		count = 0;
		int gtIndex = 0;
		while ((gtIndex = s.indexOf('>')) != -1) {
			buf.append(s.substring(0, gtIndex) + " &gt; ");
			s = s.substring(gtIndex + 1);
			count++;
		}
		if (count > 0) {
			buf.append(s);
			s = buf.toString();
			buf.setLength(0);
		}

		if (BR) {
			count = 0;
			int lfIndex = 0;
			while ((lfIndex = s.indexOf('\n')) != -1) {
				buf.append(s.substring(0, lfIndex) + " <br> ");
				s = s.substring(lfIndex + 1);
				count++;
			}
			if (count > 0) {
				buf.append(s);
				s = buf.toString();
				buf.setLength(0);
			}
		}

		// Delimiters are returned as tokens too, so every character is copied back out. Each token
		// is non-empty, which makes charAt(0) safe.
		StringTokenizer nizer = new StringTokenizer(s, " ()[],.:", true);
		String[] tokens = new String[nizer.countTokens()];
		{
			int i = 0;
			while (nizer.hasMoreTokens()) {
				tokens[i] = nizer.nextToken();
				i++;
			}
		}

		// modifier is true before the first method call and again after each ')', and only then
		// are keyword runs bolded. keywording tracks whether a keyword font tag is still open.
		boolean modifier = true;
		boolean keywording = false;
		boolean iskeyword = false;
		for (int tokenIndex = 0; tokenIndex < tokens.length; tokenIndex++) {
			String word = tokens[tokenIndex];

			if (word.charAt(0) == ' ') {
				buf.append(word);

				continue;
			}

			iskeyword = keywords.contains(word);
			// A word followed by '.', a name and '(' is a class and method. In
			// "Foo.bar(Foo.java:10)", Foo is colored blue and bar green, and the loop then skips
			// past the '(' it has already written.
			if (!iskeyword && tokenIndex > 0 && tokens[tokenIndex - 1].charAt(0) != '(' && tokenIndex + 3 < tokens.length
					&& tokens[tokenIndex + 1].charAt(0) == '.'
					&& tokens[tokenIndex + 3].charAt(0) == '(') {
				if (keywording) {
					buf.append("</font>");
					if (modifier && bold) {
						buf.append("</b>");
					}
				}
				boolean isPostfix = false;
				Enumeration<String> e = postfix.elements();
				while (e.hasMoreElements()) {
					String pfix = e.nextElement();
					if (word.endsWith(pfix)) {
						isPostfix = true;
						break;
					}
				}

				// A class name is bolded when bold is set or when it ends with any entry in
				// postfix.
				if (bold || isPostfix) {
					buf.append("<b>");
				}
				buf.append("<font color=#4285f4>");
				buf.append(tokens[tokenIndex]);
				buf.append("</font>");
				if (bold || isPostfix) {
					buf.append("</b>");
				}
				buf.append(tokens[tokenIndex + 1]);
				if (bold) {
					buf.append("<b>");
				}
				buf.append("<font color=#33b679>");
				buf.append(tokens[tokenIndex + 2]);
				buf.append("</font>");
				if (bold) {
					buf.append("</b>");
				}
				buf.append('(');

				tokenIndex += 3;

				keywording = false;
				modifier = false;

				continue;
			}

			if (!keywording && iskeyword) {
				if (modifier && bold) {
					buf.append("<b>");
				}

				buf.append("<font color=#bc5679>");

				keywording = true;
			}
			else if (keywording && !iskeyword) {
				buf.append("</font>");

				if (modifier && bold) {
					buf.append("</b>");
				}

				keywording = false;
			}

			if (word.charAt(0) == ')') {
				modifier = true;
			}

			buf.append(word);
		}

		// Closes a keyword run that is still open at the end of the text.
		if (keywording) {
			buf.append("</font>");
			if (modifier && bold) {
				buf.append("</b>");
			}
		}

		return buf.toString();
	}
}
