/*
 * An AutoCompleteTextView that hands the parent filter an empty constraint on every keystroke, so
 * the suggestions do not depend on what was typed. Replacing the text after a pick is left to the
 * parent unchanged.
 */
package com.ixlanor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteView extends AutoCompleteTextView {

	public CustomAutoCompleteView(Context context) {
		super(context);
	}

	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void replaceText(CharSequence text) {
        super.replaceText( text );
      }
	
	// Always filters with an empty text so the full list is shown
	protected void performFiltering(CharSequence text, int keyCode) {
       super.performFiltering("", keyCode);
}
}
