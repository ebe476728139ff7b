/*
 * Binds a list of feed entries, each a string map keyed p1, p2 and so on, to rows showing a
 * picture, two feeling labels, a distance, age and sex, and a signature line. getCount caps the
 * list at maxCount, and that cap also decides which row shows the more button. getView reads each
 * entry's fields with "0" defaults, normalises some of them, and writes derived values such as
 * feeling labels and distances back into the same map so later binds reuse them. Own coordinates
 * come from the static ServiceProxy fields, reloaded from settings when unset. Per-row listeners
 * turn taps and long presses into mode08 messages for handler.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public final class FeedAdapter extends BaseAdapter {

  private Context context;

  /**
   * Row data. getView reads each map by key and also writes xcjl, xjl, p30, p31 and p32 into it
   * while binding.
   */
  public ArrayList<HashMap<String, String>> items;
  private MessageDbHelper settings;
  /**
   * When false and every item is already shown, the last row hides its more button.
   */
  public boolean hasMore;
  public int listType = AppConstants.tab02;
  /**
   * Upper bound on shown rows, starting at 38. getCount lowers it to any smaller non-empty size,
   * and nothing in this class raises it again.
   */
  public int maxCount;
  Handler handler;

  public FeedAdapter(Handler handler, Context context,
      MessageDbHelper settings) {
    super();
    this.handler = handler;
    this.context = context;
    items = new ArrayList();
    maxCount = 38;
    this.settings = settings;
    hasMore = false;
  }

  /**
   * Drops every entry whose p1 equals the stored login id, or starts a fresh empty list if items
   * is null.
   */
  public final void removeOwnEntries() {
    if (items == null) {
      this.items = new ArrayList();
    } else {
      String loginId = settings.getSetting(AppConstants.loginKey);
      int s = this.items.size();
      for (int i = 0; i < s; i++) {
        String val = (String) ((HashMap) this.items.get(i)).get("p1");
        if (val != null && val.equals(loginId)) {
          // After a removal the next entry shifts into index i, so both i and the bound s step
          // back and that index is checked again rather than skipped. For example, removing index
          // 2 of 5 leaves 4 items, and the loop checks the new index 2 next.
          this.items.remove(i);
          s--;
          i--;
        }
      }
    }
  }

  /**
   * Caps the row count at maxCount and shrinks maxCount when fewer items exist. For example, 50
   * items give 38; if the list then holds 20, both the count and maxCount become 20, and a later
   * list of 50 still shows only 20. An empty or null list returns 0 without changing maxCount.
   */
  public final int getCount() {
    int count = 0;
    if (this.items != null) {
      count = this.items.size();
    }
    if (count > maxCount) {
      count = maxCount;
    } else {
      if (count > 0) {
        maxCount = count;
      }
    }

    return count;
  }

  public final Object getItem(int position) {
    return position;
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {

    FriendItemHolder holder = null;
    String tempP1 = "0";
    String tempP2 = "0";
    String tempP3 = "0";
    String tempP4 = "0";
    String tempP5 = "0";
    String tempP21 = "0";
    String tempPY = "0";
    
    String tempP24 = "0";
    String tempP23 = "0";
    String tempP33 = "0";
    String tempP30 = "未评价";
    String tempP31 = "未评价";
    String tempP32 = "0";
    
    // A new row looks up its views once and keeps them in a FriendItemHolder tag, and recycled
    // rows reuse that tag. Any view left unset below therefore keeps the state it had for the row
    // it showed before.
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(
          R.layout.adp_new_item, null);
      holder = new FriendItemHolder();
      holder.imgNum = (TextView) convertView.findViewById(R.id.usn_imgnum);
      holder.imgNum.setVisibility(View.GONE);
      holder.myFeel=(TextView)convertView.findViewById(R.id.usn_myfeel);
      holder.sheFeel=(TextView)convertView.findViewById(R.id.usn_shefeel);
      holder.feelNum=(TextView)convertView.findViewById(R.id.usn_feelnum);
      holder.getMore = (Button) convertView.findViewById(R.id.usn_getmore);
      holder.image = (ImageView) convertView.findViewById(R.id.usn_img);
      holder.love = (TextView) convertView.findViewById(R.id.usn_love);

      holder.ageSex = (TextView) convertView.findViewById(R.id.usn_age_sex);

      holder.jl = (TextView) convertView.findViewById(R.id.usn_jl);
      holder.qm = (TextView) convertView.findViewById(R.id.usn_qm);
      holder.opop = (Button) convertView.findViewById(R.id.usn_opop);

      holder.kuangkuang = (LinearLayout) convertView
          .findViewById(R.id.usn_kuangkuang);

      // The frame is a square whose side is the screen width minus 10, and the picture inside is
      // that side divided by 1.618. On a 730-pixel screen that gives 720 and 444 pixels.
      LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.kuangkuang.getLayoutParams();
      lp1.width = ServiceProxy.screenWidth - 10;
      lp1.height = ServiceProxy.screenWidth - 10;
      holder.kuangkuang.setLayoutParams(lp1);

      LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
      lp2.width = (int) ((ServiceProxy.screenWidth - 10) / 1.618);
      lp2.height = (int) ((ServiceProxy.screenWidth - 10) / 1.618);
      holder.image.setLayoutParams(lp2);

      convertView.setTag(holder);

    } else {
      holder = (FriendItemHolder) convertView.getTag();
    }

    // Only the row at maxCount - 1, the last one getCount exposes, can show the more button. It
    // stays hidden there when all items already fit and hasMore is false. For example, maxCount 38
    // with 50 items shows it at position 37.
    if ((position + 1) < maxCount) {
      holder.getMore.setVisibility(View.GONE);
    } else {
      if (maxCount == this.items.size() && !hasMore) {
        holder.getMore.setVisibility(View.GONE);
      } else {
        holder.getMore.setVisibility(View.VISIBLE);
      }
    }

    holder.ageSex.setVisibility(View.VISIBLE);
    holder.jl.setVisibility(View.VISIBLE);
    
    // Each field defaults to "0", and the two feeling fields default to their own label. A key
    // that is present but holds null is turned back into the default further down.
    if (((HashMap) this.items.get(position)).containsKey("p1"))
    	tempP1 = (String) ((HashMap) this.items.get(position)).get("p1");
    
    if (((HashMap) this.items.get(position)).containsKey("py"))
    	tempPY = (String) ((HashMap) this.items.get(position)).get("py");
    
    if (((HashMap) this.items.get(position)).containsKey("p2"))
    	tempP2 = (String) ((HashMap) this.items.get(position)).get("p2");
    
    if (((HashMap) this.items.get(position)).containsKey("p3"))
    	tempP3 = (String) ((HashMap) this.items.get(position)).get("p3");
    
    if (((HashMap) this.items.get(position)).containsKey("p4"))
    	tempP4 = (String) ((HashMap) this.items.get(position)).get("p4");
    
    if (((HashMap) this.items.get(position)).containsKey("p21"))
    	tempP21 = (String) ((HashMap) this.items.get(position)).get("p21");
    
    if (((HashMap) this.items.get(position)).containsKey("p33")){
        tempP33 = (String) ((HashMap) this.items.get(position)).get("p33");
        if(tempP33!=null){
      	  // p33 counts only when it splits on '|' into exactly three parts, and then the middle
      	  // part is kept. "a|b|c" gives "b"; anything else gives "0".
      	  String[] tempP33s=tempP33.split("\\|");
      	  if(tempP33s.length==3)
      	  tempP33=tempP33s[1];else tempP33="0";
      	  }else tempP33="0";
    }
        
    if (((HashMap) this.items.get(position)).containsKey("p23"))
    	tempP23 = (String) ((HashMap) this.items.get(position)).get("p23");
    
    if (((HashMap) this.items.get(position)).containsKey("p24"))
    	tempP24 = (String) ((HashMap) this.items.get(position)).get("p24");
    
    if (((HashMap) this.items.get(position)).containsKey("p5"))
    	tempP5 = (String) ((HashMap) this.items.get(position)).get("p5");
    
    if (((HashMap) this.items.get(position)).containsKey("p30"))
    	tempP30 = (String) ((HashMap) this.items.get(position)).get("p30");
    
    if (((HashMap) this.items.get(position)).containsKey("p31"))
    	tempP31 = (String) ((HashMap) this.items.get(position)).get("p31");

    if (((HashMap) this.items.get(position)).containsKey("p32"))
    	tempP32 = (String) ((HashMap) this.items.get(position)).get("p32");

    if (tempP1 == null)tempP1="0";
    if (tempP2 == null)tempP2="0";
    if (tempP3 == null)tempP3="0";
    if (tempP4 == null)tempP4="0";
    if (tempP23 == null)tempP23="0";
    if (tempP24 == null)tempP24="0";
    if (tempP21 == null)tempP21="0";
    if (tempP33 == null)tempP33="0";
    if (tempPY == null)tempPY="0";
    if (tempP5 == null)tempP5="0";
    if (tempP30 == null)tempP30="未评价";
    if (tempP31 == null)tempP31="未评价";
    if (tempP32 == null)tempP32="0";
    
    // Both feeling fields map the unknown marker to the default label, and map the codes "1" and
    // "2" to two other labels, before they are displayed.
    if(tempP30.equals("未知"))tempP30="未评价";
    if(tempP31.equals("未知"))tempP31="未评价";

    if(tempP31.equals("1"))tempP31="有好感";
    if(tempP31.equals("2"))tempP31="没感觉";
    if(tempP30.equals("1"))tempP30="有好感";
    if(tempP30.equals("2"))tempP30="没感觉";

    holder.myFeel.setText(tempP31);
    holder.sheFeel.setText(tempP30);
    holder.feelNum.setText(tempP32);

    // Each label picks a matching background. The labels are then written back into the row's map,
    // and mapping them again on the next bind leaves them unchanged. A value that matches none of
    // the three labels leaves the recycled background as it was.
    if(tempP30.equals("未评价")){
  	  holder.sheFeel.setBackgroundResource(R.drawable.ytjx2);
    }
    if(tempP31.equals("未评价")){
  	  holder.myFeel.setBackgroundResource(R.drawable.ytjx2);
    }
    if(tempP30.equals("有好感")){
  	  holder.sheFeel.setBackgroundResource(R.drawable.ytjx1);
    }
    if(tempP31.equals("有好感")){
  	  holder.myFeel.setBackgroundResource(R.drawable.ytjx1);
    }
    if(tempP30.equals("没感觉")){
  	  holder.sheFeel.setBackgroundResource(R.drawable.ytjx3);
    }
    if(tempP31.equals("没感觉")){
  	  holder.myFeel.setBackgroundResource(R.drawable.ytjx3);
    }
    ((HashMap) this.items.get(position)).put("p30", tempP30);
    ((HashMap) this.items.get(position)).put("p31", tempP31);
    ((HashMap) this.items.get(position)).put("p32", tempP32);

    // For a p1 of nine characters, the distance text starts as a random offset made positive and
    // rounded. It is cached under xcjl with a |km suffix so repeated binds reuse it. Other entries
    // get a blank distance.
    if (tempP1.length() == 9) {
      if (((HashMap) this.items.get(position)).containsKey("xcjl")) { // 已经计算过距离
        holder.jl.setText((CharSequence) ((HashMap) this.items.get(position))
            .get("xcjl"));
      } else { // 把四舍五入的偏移量加上去
        float offset = Utils.randomOffset();
        if (offset < 0) {
          offset = 0 - offset;
        }
        double juli = Utils.roundKm(offset);
        holder.jl.setText(juli + "|km");
        ((HashMap) this.items.get(position))
            .put("xcjl", juli + "|km");
      }
    } else {
      holder.jl.setText(" ");
    }
    // 自己的位置
    if (ServiceProxy.latitude < 2 || ServiceProxy.longitude < 2) {
      // When either own coordinate is below 2, both are reloaded from the stored settings. A
      // stored "0" is skipped, and any parse or lookup failure is ignored.
      try {
        String jj = settings.getSetting(AppConstants.latitudeKey);
        if (!jj.equals("0"))
          ServiceProxy.latitude = Double.valueOf(jj);
        String ww = settings.getSetting(AppConstants.longitudeKey);
        if (!ww.equals("0"))
          ServiceProxy.longitude = Double.valueOf(ww);
      } catch (Exception e1) {

      }
    }
    // 对方的位置 p23 p24
    Double wLat = 0.1;
    Double wLon = 0.1;
    // A missing or non-numeric peer coordinate becomes 0.0, which fails the positive check below
    // and leaves the distance text set above.
    try {
      wLat = Double.valueOf(tempP23);
      wLon = Double.valueOf(tempP24);
    } catch (Exception e) {
      wLat = 0.0;
      wLon = 0.0;
    }
    if (wLat > 0 && wLon > 0 && ServiceProxy.latitude > 0
        && ServiceProxy.longitude > 0) {
      try {
        double distanceM = Utils.getDistance(
            ServiceProxy.latitude, ServiceProxy.longitude, wLat, wLon);
        // The computed distance is used only when it is positive and below 1e9. It is then divided
        // by 1000 and rounded for the km text.
        if (distanceM > 0 && distanceM < 1000000000l) {
          double distance = distanceM / 1000;
          distance = Utils.roundKm(distance);
          // For nine-character p1 entries, a random offset is added once and the result is cached
          // under xjl. A negative sum means the offset was negative, and subtracting it twice
          // gives the distance plus its absolute value: 0.3 with offset -0.5 gives -0.2, then 0.8.
          if (tempP1.length() == 9) {
            if (((HashMap) this.items.get(position)).containsKey("xjl")) { // 已经计算过距离
              String jl = (String) ((HashMap) this.items.get(position))
                  .get("xjl");
              holder.jl.setText(jl + "km");
            } else {
              // 把四舍五入的偏移量加上去
              float offset = Utils.randomOffset();
              distance = distance + offset;
              if (distance < 0) {
                distance = distance - offset;
                distance = distance - offset;
              }
              distance = Utils.roundKm(distance);
              ((HashMap) this.items.get(position)).put("xjl",
                  String.valueOf(distance));
              holder.jl.setText(String.valueOf(distance) + "km");
            }

          } else {
            holder.jl.setText(String.valueOf(distance) + "km");
          }
        }
      } catch (Exception e1) {

      }
    }

    // p2, the p3/p4 pair and the signature treat "0" as an absent value and show a single space
    // instead.
    if (!tempP2.equals("0")) {
      holder.love.setText(tempP2);
    } else
      holder.love.setText(" ");

    if (!tempP4.equals("0") && !tempP3.equals("0")) {
      holder.ageSex.setText(tempP4 + "　" + tempP3);
      if (tempP4.startsWith("女"))
        holder.ageSex.setBackgroundResource(R.drawable.ytjx1);
      else
        holder.ageSex.setBackgroundResource(R.drawable.ytjx3);
    } else {
      holder.ageSex.setText(" ");
    }
    String signText = " ";
    // A p21 other than "0" takes priority and is shown in red with its own prefix. Otherwise p5 is
    // shown in black, and its unknown marker counts as absent.
    if (!tempP21.equals("0")) {
      signText = "夜店宣言：" + tempP21;
      holder.qm.setTextColor(0xFFFF0000);
    } else {
      if (tempP5.equals("未知"))tempP5="0";
      if (!tempP5.equals("0"))
        signText = "个性签名:" + tempP5;
      holder.qm.setTextColor(0xFF000000);
    }

    // A non-numeric py leaves listPY at 0, so the entry is drawn as an ordinary profile row.
    int listPY=0;
    try {
      listPY = Integer.valueOf(tempPY);
    } catch (Exception ignore) {

    }

    Bitmap bm = null;
    switch (listPY) {
    case 0: // 个性签名 或者 图片
      holder.jl.setVisibility(View.VISIBLE);
      // Case 0 decodes the picture named by the middle part of p33. If nothing decodes, it falls
      // back to one of two default bitmaps, chosen by the first character of p4.
      if (tempP33.equals("0")) {
      } else {
        bm = Utils.decodeFile(tempP33);
      }
      if (bm != null)
        holder.image.setBackgroundDrawable(new BitmapDrawable(bm));
      else {
        if (!tempP4.startsWith("女"))
          holder.image.setBackgroundDrawable(new BitmapDrawable(Utils.getDefaultBitmap("xbbd_def", this.context)));
        else
          holder.image.setBackgroundDrawable(new BitmapDrawable(Utils.getDefaultBitmap("xbbd_defnv", this.context)));
      }
      holder.qm.setText(signText);
      break;

    // Cases 1 to 3 use fixed images and hide the distance. Any other py value leaves the picture
    // and signature text that the recycled row already showed.
    case 1:
      holder.jl.setVisibility(View.GONE);
      holder.qm.setText("回复即表示同意");
      holder.image.setBackgroundResource(R.drawable.pytj);
      break;

    case 2:
      holder.image.setBackgroundResource(R.drawable.jz2);
      holder.jl.setVisibility(View.GONE);
      holder.qm.setText(tempP5);
      break;

    case 3:
      holder.jl.setVisibility(View.GONE);
      holder.image.setBackgroundResource(R.drawable.xy);
      holder.ageSex.setText(tempP4);
      holder.qm.setText(tempP5);
      break;
    }

    // New listeners are created on every bind because each one captures this row's position.
    holder.opop.setOnClickListener(new FeedSelectClickListener(this, position));
    holder.getMore.setOnClickListener(new FeedMoreClickListener(this, position));
    holder.image.setOnClickListener(new FeedLookClickListener(this, position));
    holder.myFeel.setOnClickListener(new FeelClickListener(this, position));
    convertView.setOnLongClickListener(new LongClickListener(this, position));
    return convertView;
  }
}
