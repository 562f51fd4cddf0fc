/*
 * Lists FileItem entries, building each row from the file_item layout and filling it with the
 * item's name and creation text.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FileListAdapter extends ArrayAdapter<FileItem> {

    /**
     * Holds the same list given to the superclass, so getView reads the entries that ArrayAdapter
     * counts.
     */
    ArrayList<FileItem> items = new ArrayList<>();

    public FileListAdapter(Context context, int id, ArrayList<FileItem> fileitems) {
        super(context, id, fileitems);
        items = fileitems;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * A new row is inflated on every call and convertView is never reused, so each row is built
     * fresh from the item at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View theView;

        theView = inflater.inflate(R.layout.file_item, null);

        TextView nameView = (TextView) theView.findViewById(R.id.file_item_filename);
        TextView createdView = (TextView) theView.findViewById(R.id.file_item_filecreated);
        nameView.setText(items.get(position).getName());
        createdView.setText(items.get(position).getCreated());

        return theView;

    }

}
