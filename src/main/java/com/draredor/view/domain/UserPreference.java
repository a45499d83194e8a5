/*
 * Declares an empty class with no fields or methods.
 */
package com.draredor.view.domain;

public class UserPreference {
}
