package app.ui.base.core.adapter;

import com.app.ui.base.adapter.PrivacyAdapter;

/** The search result rows: the note row, with the search screen's actions. */
public class Sink extends PrivacyAdapter {
}
