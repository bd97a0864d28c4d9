/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.brivarex.k.dpcs;

public class UpdateHelper {
}
