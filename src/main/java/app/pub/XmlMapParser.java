/*
 * Turns an XML string into a list of string maps in one pass of an XmlPullParser inside
 * getResultMaps. The parser's element depth alone decides each tag's role: a second-level element
 * opens a map, a third-level one names a key whose text is gathered, and the matching end tags
 * store the pair and then the map. The text is kept from construction, so each call parses it
 * anew.
 */
package app.pub;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a server reply or push, such as
 * &lt;r&gt;&lt;i&gt;&lt;kk&gt;3&lt;/kk&gt;&lt;p1&gt;1&lt;/p1&gt;&lt;/i&gt;&lt;i&gt;...&lt;/i&gt;&lt;/r&gt;,
 * into one map per &lt;i&gt;, keyed by the names of its child elements. The first map is the
 * header.
 */
public final class XmlMapParser
{
	private final String text;

	public XmlMapParser(String text)
	{
		this.text = text;
	}

	/**
	 * The maps in document order, or null when the text is not such a document or holds no map.
	 */
	public final ArrayList<HashMap<String, String>> getResultMaps()
	{
		if (text == null)
			return null;
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(text));
			HashMap<String, String> map = null;
			String key = null;
			// One builder is reused for every value and emptied when each key starts, so an empty
			// element such as <kk/> stores "".
			StringBuilder value = new StringBuilder();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT)
			{
				if (event == XmlPullParser.START_TAG)
				{
					// Depth 1 is the root, 2 a map and 3 one of its values.
					if (parser.getDepth() == 2)
					{
						map = new HashMap<String, String>();
					}
					else if (parser.getDepth() == 3)
					{
						key = parser.getName();
						value.setLength(0);
					}
				}
				else if (event == XmlPullParser.TEXT)
				{
					// Whitespace between maps is dropped because key is null there; text of
					// elements nested below a value still joins that value.
					if (key != null)
						value.append(parser.getText());
				}
				else if (event == XmlPullParser.END_TAG)
				{
					if (parser.getDepth() == 3 && key != null)
					{
						// An end tag reports the same depth as its start tag. A repeated key in
						// one map keeps the last value.
						map.put(key, value.toString());
						key = null;
					}
					else if (parser.getDepth() == 2)
					{
						// A map with no child elements is still added, as an empty map.
						maps.add(map);
						map = null;
					}
				}
				event = parser.next();
			}
		}
		catch (Exception e)
		{
			// Any parse error discards the maps read so far.
			return null;
		}
		return maps.size() > 0 ? maps : null;
	}
}
