/*
 * Backs an Android list of people stored as string maps in items. It shows at most maxCount of
 * them, ordered by their lastsj value with the largest first. Callers fill items and then call
 * sortByLastSeen, which builds sortOrder; getCount and getView read only sortOrder, so the list
 * stays empty until that call. Each row is bound from the map that sortOrder points to, with
 * missing keys replaced by defaults. Every click listener receives the adapter plus that item's
 * index in items rather than its row position.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public final class PeopleAdapter extends BaseAdapter {
   
    /**
     * Each map holds string values under keys such as lastsj, p2, p33 and py; every reader below
     * tolerates missing keys.
     */
    public ArrayList<HashMap<String, String>> items;
    private Context context;
    private LayoutInflater inflater;
    private MessageDbHelper owner;
    Handler handler;
    int mode;
    /**
     * Row cap, set to 38 at construction; after that this class only lowers it, in sortByLastSeen,
     * when fewer items exist.
     */
    public int maxCount;
    /**
     * One row per displayed item: [0] is the index into items and [1] is the parsed lastsj value
     * used as the sort key.
     */
    private int[][] sortOrder;
    
 

    public PeopleAdapter(Handler handler, Context cc, MessageDbHelper tableLayoutPanel, int md) {
        super();
        this.handler = handler;
        context = cc;
        inflater = LayoutInflater.from(this.context);
        this.items = new ArrayList();
        mode = md;
        maxCount = 38;
        owner = tableLayoutPanel;
        
    }

    /**
     * Static helper that forwards message to the given adapter's handler.
     */
    static void sendMessage(PeopleAdapter adapter, Message message) {
        adapter.handler.sendMessage(message);
    }
    
    

    /**
     * Only the first maxCount entries of items take part, and they are sorted among themselves
     * rather than picked from the whole list. Returns false on every path.
     */
    public final boolean sortByLastSeen() 
    {
        int itemlist_count = 0;
        itemlist_count = items != null ? items.size() : 0;
        if (itemlist_count > maxCount)
        {
            itemlist_count = maxCount;
        }
        else
        {
            // Shrinking maxCount here lets getView tell a full list from a truncated one by
            // comparing it with items.size().
            maxCount = itemlist_count;
        }
        sortOrder = new int[itemlist_count][2];
        if (itemlist_count > 0)
        {
            for (int num = 0; num < itemlist_count;num++)
            {
                sortOrder[num][0] = num;
                
                String lastsj  = (String) ((HashMap) (HashMap) items.get(num)).get("lastsj");
                // A missing or non-integer lastsj sorts as 0, so such items end up at the bottom.
                if (lastsj == null) lastsj = "0";
                try
                {
                    sortOrder[num][1]= Integer.parseInt(lastsj); 
                }
                catch (Exception ee)
                {                    
                  sortOrder[num][1]= 0;
                }
            }
            // Bubble sort, descending by key, repeated until a pass makes no swap. Equal keys are
            // never swapped, so they keep their order in items. Example with keys 5, 9, 0: the
            // first pass swaps them to 9, 5, 0, the second pass finds nothing to swap and returns.
            do
            {
                boolean continue1 = false;
                for (int l = 0; l < sortOrder.length - 1; l++)
                {
                    {
                        if (sortOrder[l][1] < sortOrder[l+1][1])
                        {
                            int num4 = sortOrder[l][0];
                            int num5 = sortOrder[l][1];
                            sortOrder[l][0] = sortOrder[l+1][0];
                            sortOrder[l][1] = sortOrder[l+1][1];
                            sortOrder[l+1][0] = num4;
                            sortOrder[l+1][1] = num5;
                            continue1 = true;
                        }
                    }
                }
                if (!continue1)
                {
                    return false;
                }
            }
            while (true);
        }
        return false;
    }

    

    @Override
    public final int getCount() {
        // Zero until sortByLastSeen has run.
        return this.sortOrder == null ? 0 : this.sortOrder.length;
    }

    @Override
    public final Object getItem(int posi) {
        // Returns the row position itself, not the map.
        return posi;
    }

    @Override
    public final long getItemId(int posi) {
        return posi;
    }

    @Override
	public final View getView(int position, View view, ViewGroup parent) {
        int pos = position;
        View convertView = view;
        ThreadItemHolder holder;
       String p33_array = "0";
        // Holder pattern: views are looked up once per inflated row, cached in its tag, then
        // reused when the row is recycled.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adp_item4, null);
            holder = new ThreadItemHolder();
            holder.moreButton = (Button) convertView.findViewById(R.id.user_getmore);
            holder.friendButton = (Button) convertView.findViewById(R.id.friend_ok);
            holder.avatar = (ImageView) convertView.findViewById(R.id.ly_tx);
            holder.name = (TextView) convertView.findViewById(R.id.ly_na);
            holder.age = (TextView) convertView.findViewById(R.id.ly_age);
            holder.sex = (TextView) convertView.findViewById(R.id.ly_sex);
            holder.distance = (TextView) convertView.findViewById(R.id.ly_jl);
            holder.content = (TextView) convertView.findViewById(R.id.ly_nr);
            holder.message = (TextView) convertView.findViewById(R.id.ly_msg);
            holder.sjLayout= (LinearLayout) convertView.findViewById(R.id.asj);
            holder.from1 = (TextView) convertView.findViewById(R.id.ly_from1);
            holder.from2 = (TextView) convertView.findViewById(R.id.ly_from2);
            // The values 0 and 8 used with setVisibility below are View.VISIBLE and View.GONE.
            holder.sjLayout.setVisibility(0);
            convertView.setTag(holder);
        } else {
            holder = (ThreadItemHolder)convertView.getTag();
        }
      
        // The more button shows only on the row where pos + 1 reaches maxCount and the list was
        // truncated. Example: with 50 items and maxCount 38, the button appears at position 37.
        // With 20 items, maxCount becomes 20 and equals items.size(), so the button stays hidden.
        if (pos + 1 < maxCount)
        {
            holder.moreButton.setVisibility(8);
        }
        else if (maxCount == items.size())
        {
        	holder.moreButton.setVisibility(8);
        }
        else
        {
            holder.moreButton.setVisibility(0);
        }
        // p33 must split on | into exactly three parts; the third is the file path handed to
        // Utils.decodeFile, and otherwise the path stays "0".
        String p33 =  (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("p33");
        if (p33 !=null)
        {
        	String[] p33s = p33.split("\\|");
        	if (p33s.length == 3) 
        	{
        		p33_array = p33s[2];
        	}
        }
        
        String nmsg = (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("nmsg");
        String p2 = (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("p2");
        String cmsg = (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("cmsg");
        String from1 =  (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("frm1");
        String from2 =  (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("frm2");
        String p3 =  (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("p3");
        String p4 =  (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("p4");
        String p23 = (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("p23");
        String p24 =  (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("p24");
        String py =   (String) ((HashMap) (HashMap) items.get(sortOrder[pos][0])).get("py");
        
        if (p33_array == null) p33_array =  "0";
       if (nmsg == null) nmsg =  "0";
        if (p2 == null) p2 =  " ";
        if (cmsg == null) cmsg =  " ";
        if (from1 == null) from1 =  " ";
        if (from2 == null) from2 =  " ";
        if (p3 == null) p3 =  " ";
        if (p4 == null) p4 =  " ";
        if (p23 == null) p23 =  "0";
        if (p24 == null) p24 =  "0";
        if (py == null) py =  "0";
        // Cleared on every bind so a recycled row does not keep another person's distance when
        // this one has no valid coordinates.
        holder.distance.setText(" ");
         
        Double  jd = 0.1;
        Double wd = 0.1;
        // If either value fails to parse, both are reset to 0.0, which skips the distance below.
        try {
            jd = Double.valueOf(p23);
            wd = Double.valueOf(p24);
        } catch (Exception ee) {
            jd = 0.0;
            wd = 0.0;
        }
      
        // Distance is computed only when both stored coordinates and both ServiceProxy coordinates
        // are positive.
        if (jd > 0.0 && wd > 0.0 && ServiceProxy.latitude>0.0 && ServiceProxy.longitude>0.0) {
            double juli = Utils.getDistance(ServiceProxy.latitude, ServiceProxy.longitude, jd.doubleValue(), wd.doubleValue());
            if (juli>0.0 && juli< 1000000){//无效的是0 大于1000公里的不显示
                // Metres are converted to km. For example, 2345 becomes Utils.roundKm(2.345)
                // followed by "km|".
                double xx = Utils.roundKm(juli / 1000.0);
                String juli_s = String.valueOf(xx);
                holder.distance.setText(String.valueOf(juli_s) + "km|");
            }
        }

        // Text colour depends only on whether p4 starts with 男: blue if it does, rgb(239, 146,
        // 245) otherwise.
        if (p4.startsWith("男")) {
            holder.age.setTextColor(Color.BLUE);
            holder.sex.setTextColor(Color.BLUE);
        } else {
            holder.age.setTextColor(Color.rgb(239, 146, 245));
            holder.sex.setTextColor(Color.rgb(239, 146, 245));
        }

        holder.from1.setText(from1);
        // Prefixed with three full-width spaces to indent from2 under from1.
        holder.from2.setText("　　　" +from2);
        holder.name.setText( p2);
        holder.content.setText( cmsg);
        holder.age.setText( p3);
        holder.sex.setText( p4);
        // A py of "1" blanks the content text and shows the friend button; any other value hides
        // that button.
        if (py.equals("1"))
        {
        	holder.content.setText( "");
        	 holder.friendButton.setVisibility(0);
        }
        else
        {
            holder.friendButton.setVisibility(8);
        }
        
        // An nmsg of "0", or a missing nmsg, hides the message view.
        if (nmsg.equals("0"))
        {
        	holder.message.setVisibility(8); 	
        }
        else
        {
        	holder.message.setVisibility(0); 	
        	 holder.message.setText( nmsg);	
        }
        // Only a py of "0", including a missing py, loads the picture from p33's path, falling
        // back to a default chosen by p4. Every other py value shows the pytj drawable.
        if (py.equals("0"))
        {
	        Bitmap bitmap = Utils.decodeFile(p33_array);
	        if (bitmap != null)
	        {
	        	 holder.avatar.setImageBitmap(bitmap);
	        }
	        else
	        {
	        	Bitmap bb = null;
		        if (p4.startsWith("男")) {//默认头像
		        	bb = Utils.getDefaultBitmap("xbbd_def",context);
		        } else {
		        	bb = Utils.getDefaultBitmap("xbbd_defnv",context);
		        }
			        if (bb!=null)
			        {
			        	holder.avatar.setImageBitmap(bb);
			        }
	        }
        }
        else
        {
        	holder.avatar.setImageResource(R.drawable.pytj);
        }
        	
        
        
        // Listeners get the index into items, not the row position, so they address the right map
        // after sorting.
        int selected = sortOrder[pos][0];
        //处理事件
        convertView.setOnClickListener(new PeopleSelectClickListener(this, selected));
        holder.moreButton.setOnClickListener(new PeopleMoreClickListener(this, selected));
        holder.friendButton.setOnClickListener(new PeopleFriendClickListener(this, selected));
        holder.avatar.setOnClickListener(new MessageClickListener(this, selected));
        convertView.setOnLongClickListener(new MessageLongClickListener(this, selected));
        return convertView;
    }

}
