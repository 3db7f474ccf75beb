/*
 * Backs a fast-scroll list of transit lines, where each row shows a line's code and description
 * and the ten digit characters act as index sections. getView recycles rows through a ViewHolder
 * kept in the view tag. getPositionForSection scans the backing list in order for the first line
 * code whose first character matches the requested section. getSections and getPositionForSection
 * share one digit string, so a section index maps to a character of it.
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

import fenteza.transport.app.model.Lines;

public class AdapterLines extends ArrayAdapter<Lines> implements SectionIndexer {
	/**
	 * Layout resource inflated for each new row; it must contain the line_desc and line_number
	 * views that getView looks up.
	 */
	int textViewResourceId;
	private Context context;
	private List<Lines> values;
	private LayoutInflater mInflater;

	public AdapterLines(Context context, int textViewResourceId,List<Lines> values) 
    {
		super(context, textViewResourceId, values);
		this.context = context;
		this.values = values;
		this.textViewResourceId = textViewResourceId;
		// The inflater is fetched once here and reused for every row that has no recycled view.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} 

	/**
	 * Section labels, one per character; the section index passed to getPositionForSection selects
	 * a character here, so valid sections run 0 to 9.
	 */
	private String mSections = "0123456789";
	public int getCount() {
		return values.size();
	}
	public Lines getItem(int position) {
		return values.get(position);
	}
	public long getItemId(int position) {
		return position;
	} 
	/**
	 * Caches a row's two text views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView line_number;
		public TextView line_desc;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
			Lines item = values.get(position);

			ViewHolder viewHolder;
			// reuse views
			if (convertView == null) 
			{
				// Inflating with a null parent means the layout parameters of the resource's root
				// are not applied against the list.
				convertView = mInflater.inflate(textViewResourceId, null);
				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.line_desc = (TextView) convertView.findViewById(R.id.line_desc);
				viewHolder.line_number = (TextView) convertView.findViewById(R.id.line_number);
				// Storing the holder in the tag is what lets the else branch recover it for a
				// recycled row.
				convertView.setTag(viewHolder);
			} 
			else viewHolder = (ViewHolder) convertView.getTag();
			
			// fill data
			viewHolder.line_number.setText(item.getLINE_CODE());
			viewHolder.line_desc.setText(item.getLINE_DESCR());

		return convertView;
	}
    @Override
	public int getPositionForSection(int section) 
	{
           // Items are checked in list order, so the first match wins; if nothing matches the loop
           // falls through to 0.
           for (int i=0;i<getCount();i++) 
           {
           //ewra ta grammata apto values
                       Lines mObject = values.get(i);
                       String buff = null;
                       // Section 0 is wider than the others because it tries every digit 0 to 9
                       // against the first character, so for codes "A1", "040", "7" it returns 1.
                       if(section==0) 
                       {
                           // section 0 matches any line code starting with a digit
                           int val=0;
                                           while(val<=9)
                       {
                                           // Any exception from reading the code is swallowed,
                                           // leaving buff null, which ends the search with 0 at
                                           // the check below.
                                           try 
                                           {
                                               buff = mObject.getLINE_CODE();
                                           } catch (Exception e) {
                                              
                                           }
                                           if(buff==null) return 0;
                                           
                                               if(String.valueOf(buff.charAt(0)).toLowerCase().equals(String.valueOf(String.valueOf(val)).toString().toLowerCase())) 
                                               {
                                                        return i;
                                               }
                                               val++;
                       }
                       } 
                       else 
                       {
                           try 
                           {
                                        buff = mObject.getLINE_CODE();
                            } 
                           catch (Exception e) {
                    
                            }
                           // A null code stops the whole search and reports position 0 rather than
                           // skipping that item.
                           if(buff==null) return 0;
                           
                            // Other sections compare only against the single character at that
                            // index, so for codes "A1", "040", "7" section 7 returns 2.
                            if(String.valueOf(buff.charAt(0)).toLowerCase().equals(String.valueOf(mSections.charAt(section)).toString().toLowerCase()))
                            {
                                        return i;
                            }
                       }

           }
           return 0;
    }

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, whatever its line code.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Builds ten one-character labels "0" to "9" in the same order as the section indexes.
		String[] sections = new String[mSections.length()];
		   for (int i=0; i < mSections.length(); i++)
		      sections[i] = String.valueOf(mSections.charAt(i));
		   return sections;

	}
}
