/*
 * points holds x, y pairs, so four corners take eight ints.
 */
package com.idv.identity.base.algorithm.doc;

/**
 * Where the engine found the document in a frame: its corners as x, y pairs.
 */
public final class Attr {
    public int[] points;
}
