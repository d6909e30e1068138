/*
 * An interface that declares no members.
 */
package com.example.universalsdk.SubAccountSystem.ModelView;

public interface SubAccountModelView {
}
