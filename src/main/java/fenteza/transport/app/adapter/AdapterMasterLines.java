/*
 * Binds master lines into list rows that show each line's code and description. It also lets a
 * fast-scroll list jump to a line by the first digit of its code. getView reuses inflated rows
 * through a ViewHolder stored in the view's tag. getSections and getPositionForSection share the
 * ten-character mSections string, so a section index is a position in that string.
 */
package fenteza.transport.app.adapter;

import adep.mobile.transport.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import fenteza.transport.app.model.MasterLine;

public class AdapterMasterLines extends ArrayAdapter<MasterLine> implements SectionIndexer {

    private Context context;
    private List<MasterLine> values;

    /**
     * Section labels in order; section index s stands for mSections.charAt(s), so section indexes
     * must stay within 0 to 9.
     */
    private String mSections = "0123456789";
    private LayoutInflater mInflater;
    /**
     * Layout resource inflated for each new row; it must contain views with the ids line_desc and
     * line_number.
     */
    int textViewResourceId;

    public AdapterMasterLines(Context context, int textViewResourceId, List<MasterLine> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;

        this.textViewResourceId = textViewResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public TextView line_number;
        public TextView line_desc;
    }

    public int getCount() {
        return values.size();
    }

    public MasterLine getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView already carries its ViewHolder in its tag, so the two findViewById
     * lookups only run when a row is first inflated. Both texts are set on every call so that
     * reused rows show the current line.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MasterLine mline = values.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(textViewResourceId, null);
            holder = new ViewHolder();

            holder.line_desc = (TextView) convertView.findViewById(R.id.line_desc);
            holder.line_number = (TextView) convertView.findViewById(R.id.line_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.line_number.setText(mline.getCode());
        holder.line_desc.setText(mline.getDescription());



        return convertView;
    }
    // Section 0 points at the first line whose code starts with any digit
    public int getPositionForSection(int section) {
        // Items are scanned in list order and the first match wins, so the list is expected to be
        // sorted by code. If nothing matches, position 0 is returned. A null code, including one
        // whose getter threw, ends the scan at once with 0. Codes must be non-empty, since
        // charAt(0) is read.
        for (int i = 0; i < this.getCount(); i++) {
            String item;
            MasterLine mline = values.get(i);
            if (section == 0) {
                for (int j = 0; j <= 9; j++) {
                    item = null;
                    try {
                        item = mline.getCode();
                    } catch (Exception e) {
                    }
                    if (item == null)
                        return 0;
                    char firstLetter = item.charAt(0);
                    firstLetter = Character.toUpperCase(firstLetter);

                    char[] letter = String.valueOf(String.valueOf(j)).toCharArray();
                    // Integer.valueOf widens each char to its numeric value, so this compares
                    // characters: code "12" yields '1', which matches at j = 1.
                    if (Integer.valueOf(firstLetter).equals(Integer.valueOf(letter[0]))) {
                        return i;
                    }
                }
            } else {
                item = null;
                try {
                    item = mline.getCode();
                } catch (Exception e) {
                }
                if (item == null)
                    return 0;
                char firstLetter = item.charAt(0);
                firstLetter = Character.toUpperCase(firstLetter);

                // For section 3 this takes '3' from mSections and returns the first item whose
                // code starts with '3'; toUpperCase leaves digits unchanged.
                char[] letter = String.valueOf(mSections.charAt(section)).toCharArray();
                if (Integer.valueOf(firstLetter).equals(Integer.valueOf(letter[0]))) {
                    return i;
                }
            }

        }
        return 0;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {
        // Builds one single-character label per section: "0", "1", through "9".
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
}
