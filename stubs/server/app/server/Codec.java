// Stand-in for the app's server (not in this repository): the byte transform of the native
// library encryptXML (stubs/encryptXML/encryptXML.c) and the request and reply text of
// app.pub.Utils.buildRequest and app.pub.XmlMapParser.
package app.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The payload transform (each byte XOR 0x5A, so it undoes itself), the request text
 * (&lt;r&gt;&lt;i&gt;&lt;f&gt;..&lt;/f&gt;..&lt;/i&gt;&lt;/r&gt;) and the reply text (one &lt;i&gt;
 * per map, the first the header), and big-endian int32s.
 */
final class Codec
{
	private static final int KEY = 0x5A;

	private Codec()
	{
	}

	/** settobyte and getfrombyte of app.pub.myso: each byte XOR 0x5A. */
	static byte[] transform(byte[] src)
	{
		byte[] dst = new byte[src.length];
		for (int i = 0; i < src.length; i++)
			dst[i] = (byte) (src[i] ^ KEY);
		return dst;
	}

	/**
	 * The first &lt;i&gt; of a request as a map of its child elements, in order; null when the
	 * text is no such document.
	 */
	static Map<String, String> parseRequest(byte[] xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			Document document = builder.parse(new ByteArrayInputStream(xml));
			NodeList maps = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < maps.getLength(); i++)
			{
				if (maps.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				Map<String, String> map = new LinkedHashMap<String, String>();
				NodeList keys = maps.item(i).getChildNodes();
				for (int k = 0; k < keys.getLength(); k++)
				{
					if (keys.item(k).getNodeType() == Node.ELEMENT_NODE)
						map.put(((Element) keys.item(k)).getTagName(), keys.item(k).getTextContent());
				}
				return map;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/** The reply text of maps, the first of them the header. */
	static byte[] buildReply(List<Map<String, String>> maps)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r>");
		for (Map<String, String> map : maps)
		{
			sb.append("<i>");
			for (Map.Entry<String, String> entry : map.entrySet())
			{
				sb.append('<').append(entry.getKey()).append('>');
				escape(sb, entry.getValue());
				sb.append("</").append(entry.getKey()).append('>');
			}
			sb.append("</i>");
		}
		return sb.append("</r>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The reply text of one map (a push). */
	static byte[] buildReply(Map<String, String> map)
	{
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		maps.add(map);
		return buildReply(maps);
	}

	private static void escape(StringBuilder sb, String value)
	{
		if (value == null)
			return;
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
	}

	/** The big-endian int32 at offset of bytes. */
	static int readInt(byte[] bytes, int offset)
	{
		return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8
				| (bytes[offset + 3] & 0xff);
	}

	/** value big-endian into the four bytes at offset of dest. */
	static void writeInt(int value, byte[] dest, int offset)
	{
		dest[offset] = (byte) (value >>> 24);
		dest[offset + 1] = (byte) (value >>> 16);
		dest[offset + 2] = (byte) (value >>> 8);
		dest[offset + 3] = (byte) value;
	}

	/**
	 * The parts of an upload body of ports 8026/8027: [int32 length][bytes] repeated; null when the
	 * lengths do not fit the body.
	 */
	static List<byte[]> splitParts(byte[] body)
	{
		List<byte[]> parts = new ArrayList<byte[]>();
		int offset = 0;
		while (offset < body.length)
		{
			if (offset + 4 > body.length)
				return null;
			int length = readInt(body, offset);
			offset += 4;
			if (length < 0 || offset + length > body.length)
				return null;
			byte[] part = new byte[length];
			System.arraycopy(body, offset, part, 0, length);
			parts.add(part);
			offset += length;
		}
		return parts;
	}
}
