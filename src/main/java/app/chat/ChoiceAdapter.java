/*
 * Shows a single list row with two image buttons whose pictures depend on choiceType, and turns a
 * tap on either image into a message for the supplied Handler. getView sets the images and
 * attaches ChoiceOneClickListener and ChoiceTwoClickListener, which read handler and itemIndex
 * back from this adapter when tapped.
 */
package app.chat;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ChoiceAdapter extends BaseAdapter {

  private Context context;
  private int choiceType;
  private LayoutInflater inflater;
  Handler handler;
  int itemIndex;

  public ChoiceAdapter(Handler handler, Context context, int index, int type) {
    super();
    this.handler = handler;
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    itemIndex = index;
    choiceType = type;
  }

  /**
   * The adapter always has exactly one row, so getView is only asked for position 0.
   */
  public final int getCount() {
    return 1;
  }

  public final Object getItem(int position) {
    return position;
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.adp_itemx, null);
    }

    ImageView o1 = (ImageView) convertView.findViewById(R.id.sel1);
    ImageView o2 = (ImageView) convertView.findViewById(R.id.sel2);

    // Only types 1 and 2 set images; any other value leaves the pictures a recycled view already
    // had, or the layout's defaults.
    switch (choiceType) {
    case 1:
      o1.setImageResource(R.drawable.xmqhb);
      o2.setImageResource(R.drawable.xmqyd);
      break;
    case 2:
      o1.setImageResource(R.drawable.glxss);
      o2.setImageResource(R.drawable.gyedian);
      break;
    }

    o1.setOnClickListener(new ChoiceOneClickListener(this));
    o2.setOnClickListener(new ChoiceTwoClickListener(this));
    return convertView;
  }
}
