/*
 * Stand-in for org.objectweb.asm.builder.CodeBuilder, an add-on to ASM that no registry serves.
 * It turns class file bytes into text by handing on to ASM's Textifier (asm-util): the class
 * outline (header, fields, method signatures) or, with code, the disassembly of every method.
 */
package org.objectweb.asm.builder;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceClassVisitor;

public class CodeBuilder {

	private final byte[] classBytes;

	public CodeBuilder(byte[] classBytes) {
		this.classBytes = classBytes;
	}

	/**
	 * Throws IllegalArgumentException when the bytes are not a class file ASM can read.
	 */
	public String build(boolean withCode) {
		StringWriter out = new StringWriter();
		try {
			new ClassReader(classBytes).accept(new TraceClassVisitor(null, new Textifier(), new PrintWriter(out)),
					withCode ? 0 : ClassReader.SKIP_CODE);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("not a readable class file", e);
		}
		return out.toString();
	}
}
