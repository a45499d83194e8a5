/*
 * Holds one extension's two byte codes, a path and an object array in final fields; toString
 * renders only the codes and path, leaving classes out.
 */
package com.draredor.view.extension;

import jennifer.util.VarargsToString;

public class Extension {
    public final byte mtype;
    public final byte stype;
    public final String path;
    public final Object[] classes;


    public Extension(byte mtype, byte stype, String path, Object[] classes) {
        this.mtype = mtype;
        this.stype = stype;
        this.path = path;
        this.classes = classes;
    }


    @Override
    public String toString() {
        return VarargsToString.toString(mtype, stype, path);
    }
}
