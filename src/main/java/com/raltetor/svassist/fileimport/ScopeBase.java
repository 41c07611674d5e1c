/*
 * Declares an empty public class with no fields or methods.
 */
package com.raltetor.svassist.fileimport;

public class ScopeBase {
}
