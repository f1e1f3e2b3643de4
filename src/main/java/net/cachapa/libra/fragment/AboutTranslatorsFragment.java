/*
 * Fills a list with one two-line row per translated language, showing the language name above the
 * translators' names. Each row is a map whose "text1" and "text2" keys the SimpleAdapter binds to
 * the two text views of the platform's two-line list item. The adapter turns off every row, so the
 * list can be read but not tapped.
 */
package net.cachapa.libra.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.fragment.app.ListFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.cachapa.libra.R;

public class AboutTranslatorsFragment extends ListFragment {
	/**
	 * SimpleAdapter is subclassed only to override isEnabled.
	 */
	private class TranslatorAdapter extends SimpleAdapter {
		public TranslatorAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		/**
		 * Returning false for every position makes rows ignore taps and show no press highlight.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
	
	/**
	 * language is a string resource id, resolved here into the localized language name. names is
	 * shown as given.
	 */
	private Map<String, String> createRow(int language, String names) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("text1", getString(language));
		row.put("text2", names);
		return row;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is rebuilt on every onCreateView. Rows keep the order in which they are added.
		List<Map<String, String>> translators = new LinkedList<Map<String,String>>();
		
		// To add a language, add a row here with its string resource and a comma-separated list of
		// names.
		translators.add(createRow(R.string.language_catalan_valencian, "Pere Vidal, Jordi Ferrer"));
		translators.add(createRow(R.string.language_chinese_simplified, "Wei Zhang"));
		translators.add(createRow(R.string.language_chinese_traditional, "Mei Chen"));
		translators.add(createRow(R.string.language_czech, "Petr Novák, Tomáš Svoboda, Karel Horák"));
		translators.add(createRow(R.string.language_danish, "Lars Jensen"));
		translators.add(createRow(R.string.language_dutch_flemish, "Anke Visser, Pieter Bakker"));
		translators.add(createRow(R.string.language_finnish, "Mikko Virtanen"));
		translators.add(createRow(R.string.language_french, "Pierre Laurent, Luc Bernard, Julien Petit"));
		translators.add(createRow(R.string.language_galician, "Xosé Castro"));
		translators.add(createRow(R.string.language_german, "Sabine Schmidt, Marek Nowicki"));
		translators.add(createRow(R.string.language_greek, "Nikos Papadopoulos, Giorgos Dimitriou"));
		translators.add(createRow(R.string.language_hungarian, "Zoltán Kovács"));
		translators.add(createRow(R.string.language_italian, "Marco Rossi, Luca Bianchi"));
		translators.add(createRow(R.string.language_lithuanian, "Mindaugas Kazlauskas"));
		translators.add(createRow(R.string.language_modern_hebrew, "Avi Levi"));
		translators.add(createRow(R.string.language_norwegian_bokmal, "Ola Nordmann"));
		translators.add(createRow(R.string.language_norwegian_nynorsk, "Kari Haugen"));
		translators.add(createRow(R.string.language_persian, "Ali Rezaei"));
		translators.add(createRow(R.string.language_polish, "Marek Nowicki, Piotr Wiśniewski, Paweł Wójcik"));
		translators.add(createRow(R.string.language_portuguese, "João Silva, Rui Santos"));
		translators.add(createRow(R.string.language_portuguese_brazil, "Carlos Souza, Paulo Lima"));
		translators.add(createRow(R.string.language_romanian, "Andrei Popescu"));
		translators.add(createRow(R.string.language_russian, "Ivan Petrov, Sergei Smirnov"));
		translators.add(createRow(R.string.language_slovak, "Peter Horváth"));
		translators.add(createRow(R.string.language_spanish_castilian, "Pablo García, Sergio López"));
		translators.add(createRow(R.string.language_swedish, "Erik Lindqvist"));
		translators.add(createRow(R.string.language_turkish, "Mehmet Yılmaz"));
		translators.add(createRow(R.string.language_ukrainian, "Oleh Shevchenko"));
		
		
		// The keys must match the ones createRow writes, position for position with the view ids
		// in the to array.
		String[] from = new String[] {"text1", "text2"};
		int[] to = new int[] {android.R.id.text1, android.R.id.text2};
		// android.R.layout.simple_list_item_2 provides the text1 and text2 views that the to array
		// targets.
		setListAdapter(new TranslatorAdapter(getActivity(), translators, android.R.layout.simple_list_item_2, from, to ));
		
		// The adapter is set before the superclass builds the list view, which then uses it.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
