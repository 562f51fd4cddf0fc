/*
 * Appends text views to one LinearLayout in call order, each inflated from its own layout and
 * filled with the given text. The header, body, list, footer and spanned methods return the new
 * view. addHeaderWithButton returns its Button, so the caller can attach a click listener.
 * addBodyLines and addListItems split one string on "##" and add one view per piece.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextSectionBuilder {
    Context context;

    private LinearLayout container;
    private LayoutInflater inflater;
    public TextSectionBuilder(LinearLayout container, Context context)
    {
        this.container = container;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * For example, "One##Two" gives ["One", "Two"] and "A##" gives ["A"], because String.split
     * drops trailing empty pieces. A leading "##" yields an empty first piece, and text with no
     * "##" yields one piece.
     */
    private String[] splitLines(String text){
        return text.split("##");
    }

    /**
     * Reuses the list item layout but takes a Spanned, so any styling spans in the text are kept.
     */
    public View addSpannedItem(Spanned text) {
        // Inflating with a null parent means the root layout parameters in the XML are not
        // applied; addView then gives the view the container's default parameters.
        View newitem = inflater.inflate(R.layout.text_list_item, null);
        TextView textitem = (TextView) newitem.findViewById(R.id.text_list_item);
        textitem.setText(text);
        container.addView(newitem);
        return newitem;
    }

    public View addHeader(String text) {
        View newitem = inflater.inflate(R.layout.text_header, null);
        TextView textitem = (TextView) newitem.findViewById(R.id.text_header);
        textitem.setText(text);
        container.addView(newitem);
        return newitem;
    }

    public Button addHeaderWithButton(String text, String buttontext) {
        View newitem = inflater.inflate(R.layout.text_header_with_button, null);
        TextView textitem = (TextView) newitem.findViewById(R.id.text_header);
        textitem.setText(text);
        Button btnitem = (Button) newitem.findViewById(R.id.text_button);
        btnitem.setText(buttontext);

        container.addView(newitem);
        return btnitem;
    }

    public View addBodyText(String text) {
        View newitem = inflater.inflate(R.layout.text_body, null);
        TextView textitem = (TextView) newitem.findViewById(R.id.text_body);
        textitem.setText(text);
        container.addView(newitem);
        return newitem;
    }

    public View addListItem(String text) {
        View newitem = inflater.inflate(R.layout.text_list_item, null);
        TextView textitem = (TextView) newitem.findViewById(R.id.text_list_item);
        textitem.setText(text);
        container.addView(newitem);
        return newitem;
    }

    public View addFooter(String text) {
        View newitem = inflater.inflate(R.layout.text_footer, null);
        TextView textitem = (TextView) newitem.findViewById(R.id.text_footer);
        textitem.setText(text);
        container.addView(newitem);
        return newitem;
    }

    /**
     * Adds one body view per "##" piece, in the order of the pieces.
     */
    public void addBodyLines(String text){
        String[] alltext = splitLines(text);
        for (String current : alltext) {
            addBodyText(current);
        }

    }

    public void addListItems(String text){
        String[] alltext = splitLines(text);
        for (String current : alltext) {
            addListItem(current);
        }

    }



}
