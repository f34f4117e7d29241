package com.zenlaro.client.android.ui.pdf;

/**
 * Callers skip every callback when no listener is set; onSelectionChanged receives null when the
 * selection is cleared.
 */
public interface PDFViewEventListener {
	/**
	 * Notifies listener that the text selection changed
	 */
    void onSelectionChanged(com.radaee.pdf.a_2 selection);

	/**
	 * Notifies listener that the active page changed
	 */
    void onPageChanged(int pageno);

	/**
	 * Notifies listener that a user scrolled (scrolling)
	 */
    void onPageScrolled(int pageno);

	/**
	 * Notifies listener that a page was selected
	 */
	void onPageSelected(int pageno);

	/**
	 * Notifies listener that user touch just started the view
	 */
    void onTouchStarted();
}
