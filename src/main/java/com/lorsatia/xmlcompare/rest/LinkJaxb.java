/*
 * Holds a link as JAXB attributes: the URI as href, rel as rel, and any other attributes in a
 * QName-keyed map.
 */
package com.lorsatia.xmlcompare.rest;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

public class LinkJaxb {
	
	public LinkJaxb() {
		this(null, null);
	}

	public LinkJaxb(URI uri) {
		this(uri, null);
	}
	
	LinkJaxb(URI uri, Map<QName, Object> params) {
		this.uri = uri;
		// Null params become an empty HashMap, so the constructors never leave the map null.
		this.params = (null != params ? params : new HashMap<QName, Object>());
		if (this.params.containsKey(REL_QNAME)) {
			assert(null != params);
			// rel is read once here and must be a String or the cast fails.
			this.rel = (String)params.get(REL_QNAME);
		}
	}
	
	@XmlAttribute(name="href")
	public URI getUri() {
		return uri;
	}
	
	@XmlAttribute(name="rel")
	public String getRel() {
		return rel;
	}
	
	/**
	 * Package-private; with XmlAnyAttribute, JAXB gathers attributes not otherwise mapped into
	 * this map.
	 */
	@XmlAnyAttribute
	Map<QName, Object> getParams() {
		return params;
	}
	
	public void setUri(URI uri) {
		this.uri = uri;
	}
	
	/**
	 * rel is not refreshed from a newly set map, and a null map is accepted here.
	 */
	public void setParams(Map<QName, Object> params) {
		this.params = params;
	}
	
	private URI uri;
	private String rel;
	private Map<QName, Object> params;

	private final static QName REL_QNAME = new QName(decode(unmask("")));

	private static char[] unmask(final String enc) {
		char[] arr = enc.toCharArray();
		// strings shorter than two chars carry an extra mask on the first char
		if (arr.length < 2) {
			arr[0] ^= 0x54;
		}
		return arr;
	}

	private static String decode(final char[] val) {
		for (int i = 0; i < val.length; i++) {
			int mask;
			switch (i % 7) {
				case 0: mask = 149; break;
				case 1: mask = 227; break;
				case 2: mask = 23; break;
				case 3: mask = 151; break;
				case 4: mask = 39; break;
				case 5: mask = 1; break;
				default: mask = 84; break;
			}
			val[i] = (char) (val[i] ^ mask);
		}
		return new String(val).intern();
	}

}
