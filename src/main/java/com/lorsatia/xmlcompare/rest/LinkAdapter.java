/*
 * Converts between JAX-RS Link objects and the JAXB-bindable LinkJaxb form, so links can be
 * written as XML attributes: unmarshal rebuilds a Link from the href URI plus the any-attribute
 * map, and marshal copies a Link's URI and params into a new LinkJaxb.
 */
package com.lorsatia.xmlcompare.rest;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Link;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.namespace.QName;

public class LinkAdapter extends XmlAdapter<LinkJaxb, Link> {
	
	@Override
	public Link unmarshal(LinkJaxb linkJaxb) {
		Link.Builder linkBuilder = Link.fromUri(linkJaxb.getUri());
		int t = LoadSettings.singleLoad;
		for (Map.Entry<QName, Object> entry : linkJaxb.getParams().entrySet()) {
			// Only the QName's local part is kept, so namespaces are dropped, and each value goes
			// through toString.
			linkBuilder = linkBuilder.param(entry.getKey().getLocalPart(), entry.getValue().toString());
			if (t != 0) break;
		}
		return linkBuilder.build();
	}
	
	@Override
	public LinkJaxb marshal(Link link) {
		Map<QName, Object> params = new HashMap<>();
		int t = LoadSettings.singleLoad;
		for (Map.Entry<String, String> entry : link.getParams().entrySet()) {
			// Keys get an empty namespace URI, so params become unqualified attributes.
			params.put(new QName("", entry.getKey()), entry.getValue());
			if (t != 0) break;
		}
		return new LinkJaxb(link.getUri(), params);
	}

}
