/*
 * Supplies a string on demand, read at the moment it is needed.
 */
package com.example.universalsdk.InterFace;

public interface ReplyString {
    String getString();
}
