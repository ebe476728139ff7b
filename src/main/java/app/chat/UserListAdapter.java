/*
 * Backs the user list, where each entry is a map of string fields keyed p1, p2 and so on. getView
 * turns one map into a row showing name, age, sex, distance, note, unread count and avatar, with
 * the layout chosen by the entry's py type. getCount caps rows at pageSize and shrinks pageSize to
 * the list size. getView then uses pageSize to decide whether the last row shows a more button.
 * Each row wires its parts to listener objects that post a mode08 message to handler, tagged by
 * action and carrying listType and the row position.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.pub.AppConstants;
import app.pub.MessageDbHelper;
import app.pub.ServiceProxy;
import app.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户列表的适配器
 */
public final class UserListAdapter extends BaseAdapter {


    /**
     * Receives the mode08 messages that every row listener posts.
     */
    Handler handler;
    // 列表数据
    public ArrayList<HashMap<String, String>> items;
    private Context context;
    /**
     * Settings store read for the login id and the saved coordinates.
     */
    private MessageDbHelper prefs;
    /**
     * Upper bound on visible rows. getCount lowers it to the list size but never raises it.
     */
    public int pageSize;
    /**
     * When every loaded entry is visible, this decides whether the last row still offers the more
     * button.
     */
    public boolean hasMore;
    /**
     * Sent as arg1 in every row message so the handler knows which list the row came from.
     */
    public int listType = AppConstants.tab02;

    // 构造方法
    public UserListAdapter(Handler pHandler, Context pContext,
                           MessageDbHelper prefe) {
        super();
        handler = pHandler;
        context = pContext;
        items = new ArrayList();

        pageSize = 38;
        prefs = prefe;
        hasMore = false;

    }


    // 从列表中去掉当前登录的用户
    public final void removeCurrentUser() {
        // A null list is replaced by an empty one, leaving nothing to remove.
        if (items == null)
            items = new ArrayList();
        else {
            String currentLoginDm = prefs.getSetting(AppConstants.loginKey);

            int len = items.size();
            String tmp_ccc = "";
            // Every entry whose p1 equals the login id is removed. After a removal, len and i step
            // back so the entry that shifted into slot i is checked too. For [A, me, me, B], i=1
            // removes the first match and then re-checks slot 1, which removes the second.
            for (int i = 0; i < len; i++) {

                HashMap<String, String> ooo = (HashMap<String, String>) items.get(i);

                tmp_ccc = ooo.get("p1");
                if (tmp_ccc != null) {
                    if (tmp_ccc.equals(currentLoginDm)) {
                        items.remove(i);
                        len--;
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Returns min(size, pageSize) and lowers pageSize when the list is shorter. With pageSize 38,
     * 20 entries return 20 and set pageSize to 20, while 50 entries return 38. An empty list
     * returns 0 and leaves pageSize unchanged.
     */
    public final int getCount() {
        int ss = 0;
        if (items != null) {
            ss = items.size();
        }
        if (ss > pageSize) {
            ss = pageSize;
        } else {
            if (ss > 0) {
                pageSize = ss;
            }
        }
        return ss;
    }


    /**
     * Returns the position itself, not the entry map.
     */
    public final Object getItem(int item) {
        return item;
    }


    public final long getItemId(int id) {
        return id;
    }


    public final View getView(int p1, View p2, ViewGroup p3) {
        FriendItemHolder fav;
        View mView = p2;
        
        // A new row inflates the layout once and keeps its child views in a holder stored as the
        // tag. A recycled row reuses that holder.
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(
                    R.layout.adp_item3, null);
            fav = new FriendItemHolder();
            fav.moreButton = (Button) mView.findViewById(R.id.user_getmore);
            fav.avatarView = (ImageView) mView.findViewById(R.id.ly_tx);
            fav.nameView = (TextView) mView.findViewById(R.id.ly_na);
            fav.ageView = (TextView) mView.findViewById(R.id.ly_age);
            fav.sexView = (TextView) mView.findViewById(R.id.ly_sex);
            fav.jlView = (TextView) mView.findViewById(R.id.ly_jl);
            fav.sjView = (TextView) mView.findViewById(R.id.ly_sj);
            fav.nrView = (TextView) mView.findViewById(R.id.ly_nr);
            fav.msgView = (TextView) mView.findViewById(R.id.ly_msg);
            
            fav.tipView=(ImageView) mView.findViewById(R.id.meiyoutishi);
            
            mView.setTag(fav);
        } else {
            fav = (FriendItemHolder) mView.getTag();
        }
        // getmore按钮只在最后一行显示，并且还可能有下一页时才显示
        if ((p1 + 1) < pageSize) {
            fav.moreButton.setVisibility(View.GONE);
        } else {
            // With 50 entries and pageSize 38, row 37 shows the button because 38 differs from 50.
            // With 20 entries, pageSize 20 and hasMore false, the button stays hidden.
            if (pageSize == items.size() && !hasMore) {
                fav.moreButton.setVisibility(View.GONE);
            } else {
                fav.moreButton.setVisibility(View.VISIBLE);
            }

        }
        // py cases 1 to 3 hide these views, so a recycled row must be made visible again before
        // binding.
        fav.ageView.setVisibility(View.VISIBLE);
        fav.sexView.setVisibility(View.VISIBLE);
        fav.jlView.setVisibility(View.VISIBLE);
        fav.sjView.setVisibility(View.VISIBLE);
        // Every field defaults to "0", and "0" means absent throughout this method. A stored null
        // is also turned into "0" below.
        String strUserId = "0";
        if (((HashMap) items.get(p1)).containsKey("p1")) {
            strUserId = (String) ((HashMap) items.get(p1)).get("p1");
        }
        //nmsg
        String nmsg = "";
        if (((HashMap) items.get(p1)).containsKey("nmsg")) {
            nmsg = (String) ((HashMap) items.get(p1)).get("nmsg");
            // A null count counts as zero. Any other value, even non-numeric text, is shown in the
            // badge.
            if (nmsg == null) {
                nmsg = "0";
            }
            if (!nmsg.equals("0")) {
                fav.msgView.setVisibility(View.VISIBLE);
                fav.msgView.setText(nmsg);
            } else {
                fav.msgView.setVisibility(View.GONE);
            }

        } else {
            fav.msgView.setVisibility(View.GONE);
        }
        //py类型
        String ss = "0";
        if (((HashMap) items.get(p1)).containsKey("py")) {
            ss = (String) ((HashMap) items.get(p1)).get("py");
        }

        String nickName = "0";
        if (((HashMap) items.get(p1)).containsKey("p2")) {
            nickName = (String) ((HashMap) items.get(p1)).get("p2");
        }
        String birthDate = "0";
        if (((HashMap) items.get(p1)).containsKey("p3")) {
            birthDate = (String) ((HashMap) items.get(p1)).get("p3");
        }
        String userSex = "0";
        if (((HashMap) items.get(p1)).containsKey("p4")) {
            userSex = (String) ((HashMap) items.get(p1)).get("p4");
        }
        String doShow = "0";
        if (((HashMap) items.get(p1)).containsKey("p21")) {
            doShow = (String) ((HashMap) items.get(p1)).get("p21");
        }
        String strPhotoId = "0";
        if (((HashMap) items.get(p1)).containsKey("p33")) {
            String photoStrArray = (String) ((HashMap) items.get(p1)).get("p33");
            // p33由三段以'|'分隔，第三段是照片id
            if (photoStrArray != null) {
                String[] photoArray = photoStrArray.split("\\|");
                // Any other segment count keeps the id at "0", so case 0 falls back to a default
                // avatar.
                if (photoArray.length == 3) {
                    strPhotoId = photoArray[2];
                }
            }
        }

        String user_wd = "0";
        if (((HashMap) items.get(p1)).containsKey("p23")) {
            user_wd = (String) ((HashMap) items.get(p1)).get("p23");
        }
        String user_jd = "0";
        if (((HashMap) items.get(p1)).containsKey("p24")) {
            user_jd = (String) ((HashMap) items.get(p1)).get("p24");
        }
        String userNote = "0";
        if (((HashMap) items.get(p1)).containsKey("p5")) {
            userNote = (String) ((HashMap) items.get(p1)).get("p5");
        }
        //id
        if (strUserId == null) {
            strUserId = "0";
        }
        if (nickName == null) {
            nickName = "0";
        }
        if (birthDate == null) {
            birthDate = "0";
        }
        if (userSex == null) {
            userSex = "0";
        }
        if (user_wd == null) {
            user_wd = "0";
        }
        if (user_jd == null) {
            user_jd = "0";
        }
        if (doShow == null) {
            doShow = "0";
        }
        if (strPhotoId == null) {
            strPhotoId = "0";
        }
        if (ss == null) {
            ss = "0";
        }
        if (userNote == null) {
            userNote = "0";
        }
        //jl
        fav.jlView.setText(" ");
        // 9位id的距离加上偏移量，并缓存在xcjl中
        if (strUserId.length() == 9) {
        	 // The first bind draws the absolute value of a random offset, rounds it and caches it
        	 // with a "|km" suffix. Later binds reuse that cached text instead of drawing a new
        	 // value.
        	 if(((HashMap)items.get(p1)).containsKey("xcjl")){
        		 fav.sjView.setText((CharSequence)((HashMap)items.get(p1)).get("xcjl"));
        	 }else{
				 float userOffset=Utils.randomOffset();
				 
				 
				 double userSl=userOffset<0.0f?0.0f-userOffset:userOffset;
				 userSl= Utils.roundKm(userSl);
				 fav.sjView.setText(String.valueOf(userSl)+"|km");
				 ((HashMap)items.get(p1)).put("xcjl", String.valueOf(userSl)+"|km");
        	 }
        } else {
            // Other ids get blank distance text unless a real distance below replaces it.
            fav.sjView.setText(" ");
        }
        // 读取保存的坐标
        if(ServiceProxy.latitude<2||ServiceProxy.longitude<2){
			try{
				String ss2=prefs.getSetting(AppConstants.latitudeKey);
				if(ss2.equals("0")){
				}else{
					ServiceProxy.latitude=Double.valueOf(ss2);
				}
				String ss1=prefs.getSetting(AppConstants.longitudeKey);
				if(ss1.equals("0")){
				}else{
					ServiceProxy.longitude=Double.valueOf(ss1);
				}
			}catch(Exception e){
			}
        }
        
        // User coordinates that cannot be parsed become 0, which skips the distance block.
        Double dd1=0.1, dd2=0.1;
	    try{
	    	dd1=Double.valueOf(user_wd);
	    	dd2=Double.valueOf(user_jd);
	    }catch(Exception r){
	    	dd1=0.0;
	    	dd2=0.0;
	    }
	    // A real distance needs positive values for both the user's and the device's coordinates.
	    // Points with zero or negative latitude or longitude never get one.
	    if( dd1>0.0 && dd2>0.0 && ServiceProxy.latitude>0 && ServiceProxy.longitude>0){
        	try{
        	double dst=Utils.getDistance(ServiceProxy.latitude, ServiceProxy.longitude, dd1,dd2);
        	////局限范围
			if(dst>0&&dst<1000000000){
				double dd=dst/1000;
				dd=Utils.roundKm(dd);
				if(strUserId.length()==9){

					 // xjl is cached without a suffix, and "km" is appended on display, unlike
					 // xcjl, which stores "|km".
					 if(((HashMap)items.get(p1)).containsKey("xjl")){
	        			 String hhs=(String)((HashMap)items.get(p1)).get("xjl");
	        			 fav.sjView.setText(hhs+"km");
	        		 }else{
		        		 double userOffset=Utils.randomOffset();
						 // A negative sum is replaced by dd minus the offset. For dd 0.5 and
						 // offset -0.8 the sum is -0.3, so the result is 1.3. For dd 2.0 and
						 // offset -0.5 the result is 1.5.
						 dd=dd+userOffset<0.0?dd+userOffset-userOffset-userOffset:dd+userOffset;
		        		 
						 dd=Utils.roundKm(dd);
						 
						 ((HashMap)items.get(p1)).put("xjl", String.valueOf(dd));
						 fav.sjView.setText(String.valueOf(dd)+"km");
	        		 }
					 
					
				}else{
					fav.sjView.setText(String.valueOf(dd) + "km");
				}
			}
        	}catch(Exception e){
        		
        	}
        	
	    }
        if (!nickName.equals("0")) {
            fav.nameView.setText(nickName);
        } else {
            fav.nameView.setText(" ");
        }
        //age
        if (!birthDate.equals("0")) {
            fav.ageView.setText(birthDate);
        } else {
            fav.ageView.setText(" ");
        }
        //sex
        if (!userSex.equals("0")) {
            fav.sexView.setText(userSex);
        } else {
            fav.sexView.setText(" ");
        }
        //颜色
        if (!userSex.startsWith("女")) {
            fav.ageView.setTextColor(0xff000000);
            fav.sexView.setTextColor(0xff000000);
        } else {
        	 fav.ageView.setTextColor(Color.rgb(239, 146, 245));
             fav.sexView.setTextColor(Color.rgb(239, 146, 245));
        }
        String doShowTmp = " ";
        // A p21 value takes precedence over the signature. Only case 0 below puts doShowTmp on
        // screen.
        if (!doShow.equals("0")) {
            doShowTmp = "夜店宣言：" + doShow;
            fav.nrView.setTextColor(0xffff0000);
        } else {
        	
        	// "未知" is treated like an absent note.
        	if (userNote.equals("未知")) {
				userNote="0";
			}
        	
        	
            if (!userNote.equals("0")) {
                doShowTmp = "个性签名:" + userNote;
            }
            fav.nrView.setTextColor(0xff000000);
        }
        int py;
        try {
        	// A missing or non-numeric py becomes 0, which binds a normal row.
        	py=Integer.valueOf(ss);
        }catch(Exception se){
        	py=0;
        }

        switch (py) {

            case 0: {
                fav.ageView.setVisibility(View.VISIBLE);
                fav.jlView.setVisibility(View.VISIBLE);
                fav.sjView.setVisibility(View.VISIBLE);
							
				fav.tipView.setVisibility(View.GONE);

                Bitmap bm = null;
                // The photo id is decoded from a file. When there is no id or decoding fails, a
                // default bitmap chosen by sex is used.
                if (!strPhotoId.equals("0")) {
                    bm = Utils.decodeFile(strPhotoId);
                }

                if (bm != null) {
                    fav.avatarView.setBackgroundDrawable(new BitmapDrawable(bm));
                } else {

                    if (!userSex.startsWith("女")) {
                        fav.avatarView.setBackgroundDrawable(new BitmapDrawable(
                                Utils.getDefaultBitmap("xbbd_def", this.context)));
                    } else {
                        fav.avatarView.setBackgroundDrawable(new BitmapDrawable(
                                Utils.getDefaultBitmap("xbbd_defnv", this.context)));
                    }
                }
                fav.nrView.setText(doShowTmp);
                break;
            }
            // Rows of type 1 hide age and distance and show a fixed prompt with the pytj icon.
            case 1: {
                fav.ageView.setVisibility(View.GONE);
                fav.jlView.setVisibility(View.GONE);
                fav.sjView.setVisibility(View.GONE);
				fav.tipView.setVisibility(View.GONE);
                fav.nrView.setText("回复即表示同意");
                fav.avatarView.setBackgroundResource(R.drawable.pytj);
                break;
            }
            case 2: {
                fav.avatarView.setBackgroundResource(R.drawable.jz2);
                fav.ageView.setVisibility(View.GONE);
                fav.jlView.setVisibility(View.GONE);
                fav.sjView.setVisibility(View.GONE);
				// Only type 2 shows the tip image, whose tap posts BZTS. It also shows the raw
				// note, including "0".
				fav.tipView.setVisibility(View.VISIBLE);
                fav.nrView.setText(userNote);
                break;
            }
            case 3: {
                fav.ageView.setVisibility(View.GONE);
                fav.jlView.setVisibility(View.GONE);
                fav.sjView.setVisibility(View.GONE);
				fav.tipView.setVisibility(View.GONE);

                fav.avatarView.setBackgroundResource(R.drawable.xy);
                // Type 3 shows the raw sex and note, so an absent field appears as "0".
                fav.sexView.setText(userSex);
                fav.nrView.setText(userNote);
                break;
            }
            // Other py values change nothing beyond the common fields set above.
            default: {
                break;
            }
        }

        // New listeners are created on every bind and capture p1, so a recycled view reports the
        // position it currently shows.
        mView.setOnClickListener(new UserSelectClickListener(this, p1));
        fav.moreButton.setOnClickListener(new UserMoreClickListener(this, p1));

        fav.tipView.setOnClickListener(new TipClickListener(this, p1));
        fav.avatarView.setOnClickListener(new UserLookClickListener(this, p1));

        

        mView.setOnLongClickListener(new ItemLongClickListener(this, p1));
        

        return mView;
    }

}
