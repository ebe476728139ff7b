/*
 * Feeds a chat ListView from pages of message rows. getCount and getItemMap flatten the pages in
 * items into one position range, and getView binds the row at a position. getView inflates
 * adp_send once per recycled view and keeps its children in an HmdViewHolder tag. It then shows
 * either the send or the receive panel and fills it from the row's keys, choosing a default avatar
 * by sex when none decodes. Every bind attaches fresh click listeners carrying this adapter and
 * the position, and sendMessage forwards to the Handler given at construction.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import app.pub.Utils;

/**
 * items is a list of pages, and each page must be an ArrayList of HashMap rows; they are flattened
 * into one position range. A row whose "j" equals selfId draws in the send panel, and any other
 * row in the receive panel.
 */
public final class ChatMessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Handler handler;		// 处理消息
	/**
	 * Raw list with no element type. Callers add ArrayList pages, and getCount and getItemMap cast
	 * each element.
	 */
	public LinkedList items;		// 消息
	/**
	 * Compared with each row's "j" to pick the panel; a row without "j" compares as "0".
	 */
	public String selfId = "";
	public Bitmap maleAvatar;
	public Bitmap femaleAvatar;
	
	/**
	 * items starts empty, so getCount returns 0 until pages are added.
	 */
	public ChatMessageAdapter(final Context _context, final Handler _handler) {
		context = _context;
		handler = _handler;
		items = new LinkedList();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Pages are walked in order, but each page is read from its last element back. Example: with
	 * page sizes 3 and 2, positions 0,1,2 give page 0 elements 2,1,0, and positions 3,4 give page
	 * 1 elements 1,0. A position past the end, or any exception, returns null.
	 */
	public final HashMap getItemMap(int _index){
		try{
			int eMod = 0;
			int diffPos = _index + 1;
			for (int i=0; i<items.size(); i++){
				eMod = eMod + ((ArrayList)items.get(i)).size();
				// eMod is the running total through page i, so checkV <= 0 means the position lies
				// in this page. Example: index 1 with sizes 3 and 2 gives diffPos 2, eMod 3 and
				// checkV -1, so element 1 is returned.
				int checkV = diffPos - eMod;
				if (checkV <= 0){
					return (HashMap)((ArrayList)items.get(i)).get(0 - checkV);
				}
			}		
			return null;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Forwards m unchanged to the Handler passed to the constructor.
	 */
	public final void sendMessage(final Message m) {
		handler.sendMessage(m);
	}
	
	@Override
	public final int getCount() {
		// A page that is not an ArrayList throws here, since nothing is caught.
		if (items != null) {
			// Sum of all page sizes, the same range getItemMap walks; for example, pages of 3 and
			// 2 give 5.
			int cLen = 0;
			for (int i=0; i<items.size(); i++){
				ArrayList list = (ArrayList)items.get(i);
				cLen = cLen + list.size();
			}
			return cLen;
		} else {
			return 0;
		}		
	}

	@Override
	public final Object getItem(final int position) {
		// Returns the position itself, not the row; use getItemMap for the row.
		return position;
	}

	@Override
	public final long getItemId(final int position) {
		// The position doubles as the id, so ids shift when pages are inserted before a row.
		return position;
	}
	
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		
		HmdViewHolder holder = null;
		View myView = convertView;

		// Child views are looked up once per inflated row and reused through the tag.
		if (myView == null) {
			// Inflated with a null parent, so the layout root's own layout parameters are not
			// applied.
			myView = inflater.inflate(R.layout.adp_send, null);
			holder = new HmdViewHolder();
			holder.titleText = (TextView) myView.findViewById(R.id.msg_sj);
			holder.subtitleText = (TextView) myView.findViewById(R.id.msg_status);
			holder.nameText = (TextView) myView.findViewById(R.id.msg_nr);
			holder.timeText = (TextView) myView.findViewById(R.id.msg_nc);
			holder.contentText = (TextView)myView.findViewById(R.id.msg_nc1);	
			holder.badgeImage = (ImageView)myView.findViewById(R.id.chater_tx);
			
			holder.sexText = (TextView)myView.findViewById(R.id.msg_sj1);
			holder.distanceText = (TextView) myView.findViewById(R.id.msg_status1);
			holder.messageText = (TextView)myView.findViewById(R.id.msg_nr1);	
			holder.avatarImage = (ImageView)myView.findViewById(R.id.chater_tx1);
			
			holder.leftPanel = (LinearLayout)myView.findViewById(R.id.msg_xxsend);
			holder.rightPanel = (LinearLayout)myView.findViewById(R.id.msg_xxrecv);
			
			myView.setTag(holder);
		} else {
			holder = (HmdViewHolder) myView.getTag();
		}

		// Fallbacks kept when the row lacks "j" or "q2". With no "q2", the female default avatar
		// and the second colour apply.
		String uId = "0";
		boolean isMale = false;

		// A missing row renders empty. uId stays "0", so it shows on the receive side unless
		// selfId is "0".
		HashMap tmpHash = this.getItemMap(position);
		if (tmpHash == null) {
			tmpHash = new HashMap();
		}

		// j must be a String, or the cast throws out of getView.
		if (tmpHash.containsKey("j")) {
			uId = (String) tmpHash.get("j");
		}
		
		if (tmpHash.containsKey("q2")){
			// isMale picks the fallback avatar drawable and the text color of q3.
			isMale = ((String) tmpHash.get("q2")).startsWith("男");
		}		
		// Either branch sets both panel visibilities, because a recycled view may have shown the
		// other side.
		if (uId.equals(selfId)) {
			holder.leftPanel.setVisibility(View.VISIBLE);
			holder.rightPanel.setVisibility(View.GONE);
			
			Bitmap sendBitmap = null;
			// q4 goes to Utils.decodeFile. If that yields null, the default drawable for the sex
			// is loaded instead.
			if (tmpHash.containsKey("q4")){
				sendBitmap = Utils.decodeFile((String) tmpHash.get("q4"));
			}
			if (sendBitmap == null){
				if (isMale){
					sendBitmap = Utils.getDefaultBitmap("xbbd_def", context);
				}else{
					sendBitmap = Utils.getDefaultBitmap("xbbd_defnv", context);
				}				
			}
			// If both attempts give null, no image is set and a recycled row keeps the previous
			// avatar.
			if (sendBitmap != null){
				holder.badgeImage.setImageBitmap(sendBitmap);
			}			
			if (tmpHash.containsKey("p3")){
				holder.titleText.setText((CharSequence) tmpHash.get("p3"));
			}else{
				// Every field is reset, because a recycled row would otherwise keep the previous
				// row's text.
				holder.titleText.setText(" ");
			}
			
			if (tmpHash.containsKey("zt")){
				holder.subtitleText.setText((CharSequence) tmpHash.get("zt"));
			}else{
				holder.subtitleText.setText(" ");
			}

			// The colour is set only when q3 is present. Without it the text becomes " " and keeps
			// whatever colour the view last had.
			if (tmpHash.containsKey("q3")){
				holder.timeText.setText((CharSequence) tmpHash.get("q3"));
				if (isMale){
					holder.timeText.setTextColor(Color.rgb(8, 58, 251));
	            }else{
	            	holder.timeText.setTextColor(Color.rgb(246, 15, 243));
				}
			}else{
				holder.timeText.setText(" ");
			}
	        String txtString = "";
			if (tmpHash.containsKey("p1")){
				txtString = (String) tmpHash.get("p1");
				}
			boolean numFlag = false;
			// ss "2" replaces the text with a fixed voice prompt. ss "3" renders through
			// buildEmojiText instead of the "|ue" scan.
			if (tmpHash.containsKey("ss")){
					// ss must be a String. Any value other than "2" or "3" leaves p1 to be shown
					// through the "|ue" scan.
					if (((String)tmpHash.get("ss")).equals("2")){
						txtString = "点击播放语音";
					}
					if (((String)tmpHash.get("ss")).equals("3")){
						numFlag = true;
					}
				}		
			// Cleared first because the text is built up with append.
			holder.nameText.setText("");
			
			if (numFlag){
				holder.nameText.append(Utils.buildEmojiText(txtString, context));
			}else{
				// Each "|ue" token is six characters long and is replaced by loadEmoji. For
				// example, "hi|ue123x" gives "hi", the emoji for "|ue123", then "x". A token cut
				// short at the end stops the loop, and the remainder is appended as plain text.
				int pos = txtString.indexOf("|ue");
				if (pos < 0){

					holder.nameText.append(txtString);
				}else{
					// Each pass drops the text up to and including the token, so indexOf searches
					// only the remainder. Example: "a|ue111|ue222" appends "a", the first emoji,
					// an empty string, the second emoji, then an empty remainder.
					while (pos != -1 && pos + 6 <= txtString.length()){
						String pString = txtString.substring(0, pos);
						holder.nameText.append(pString);
						String etString = txtString.substring(pos, pos + 6);
						holder.nameText.append(Utils.loadEmoji(etString));

						String pString2 = txtString.substring(pos + 6);						
						txtString = pString2;
						pos = txtString.indexOf("|ue");
					}
					holder.nameText.append(txtString);
				}
			}		
			
			// A new listener is created on each bind, so a recycled row reports its current
			// position.
			holder.badgeImage.setOnClickListener(new SendAvatarClickListener(this, position));
		}else{			// coming message

			// Mirrors the send branch on the receive panel's views, so a change to key handling
			// must be made in both branches.
			holder.leftPanel.setVisibility(View.GONE);
			holder.rightPanel.setVisibility(View.VISIBLE);
			
			Bitmap sendBitmap = null;
			if (tmpHash.containsKey("q4")){
				sendBitmap = Utils.decodeFile((String) tmpHash.get("q4"));
			}
			if (sendBitmap == null){
				if (isMale){
					sendBitmap = Utils.getDefaultBitmap("xbbd_def", context);
				}else{
					sendBitmap = Utils.getDefaultBitmap("xbbd_defnv", context);
				}
			}		
			
			if (sendBitmap != null){
				holder.avatarImage.setImageBitmap(sendBitmap);
			}
			
			if (tmpHash.containsKey("p3")){
				holder.sexText.setText((CharSequence) tmpHash.get("p3"));
			}else{
				holder.sexText.setText(" ");
			}
			
			if (tmpHash.containsKey("zt")){
				holder.distanceText.setText((CharSequence) tmpHash.get("zt"));
			}else{
				holder.distanceText.setText(" ");
			}

			if (tmpHash.containsKey("q3")){
				// The receive side shows q3 in contentText rather than timeText, with the same
				// colour rule.
				holder.contentText.setText((CharSequence) tmpHash.get("q3"));
				if (isMale){
					holder.contentText.setTextColor(Color.rgb(8, 58, 251));
	            }else{
					holder.contentText.setTextColor(Color.rgb(246, 15, 243));
				}
			}else{
				holder.contentText.setText(" ");
			}
	        String txtString = "";
			if (tmpHash.containsKey("p1")){
				txtString = (String) tmpHash.get("p1");
				}
			
			boolean numFlag = false;
			if (tmpHash.containsKey("ss")){
				if (((String)tmpHash.get("ss")).equals("2")){
					txtString = "点击播放语音";
				}
				if (((String)tmpHash.get("ss")).equals("3")){
					numFlag = true;
				}
			}
			holder.messageText.setText("");								
			if (numFlag){
				holder.messageText.append(Utils.buildEmojiText(txtString, context));
			}else{
				int pos = txtString.indexOf("|ue");
				if (pos < 0){

					holder.messageText.append(txtString);
				}else{
					while (pos != -1 && pos + 6 <= txtString.length()){
						String pString = txtString.substring(0, pos);
						holder.messageText.append(pString);
						String etString = txtString.substring(pos, pos + 6);
						holder.messageText.append(Utils.loadEmoji(etString));

						String pString2 = txtString.substring(pos + 6);						
						txtString = pString2;
						pos = txtString.indexOf("|ue");
					}
					holder.messageText.append(txtString);
				}	
			}
			
			// Receive-side avatar taps use RecvAvatarClickListener, built with the same position.
			holder.avatarImage.setOnClickListener(new RecvAvatarClickListener(this, position));
		}
		
		// A tap on the whole row reports the position with "play".
		myView.setOnClickListener(new PlayClickListener(this, position));
		return myView;
	}

}
