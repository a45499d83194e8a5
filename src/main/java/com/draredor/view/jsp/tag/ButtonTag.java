/*
 * Declares an empty class with no fields or methods.
 */
package com.draredor.view.jsp.tag;

public class ButtonTag {

}
