/*
 * Pulls a single value out of a server reply string by tag name.
 */
package com.valrotec.setting;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 解析服务器的 XML 应答（{@code <ret><code>0</code>...</ret>}）：取第一个名为 tag 的结点的文字，没有该结点或不是 XML 时为 null。
 */
public class AnalysisXML {

	public static String parseResponseXML(String xml, String tag) {
		try {
			// The string is parsed as UTF-8 bytes into a DOM. Any encoding or parse error falls
			// into the catch and yields null rather than an exception.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			NodeList nodes = document.getElementsByTagName(tag);
			if (nodes.getLength() == 0) {
				return null;
			}
			return nodes.item(0).getTextContent();
		} catch (Exception e) {
			return null;
		}
	}
}
