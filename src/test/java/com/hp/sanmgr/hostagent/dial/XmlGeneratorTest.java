package com.hp.sanmgr.hostagent.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The XML that the host data and event jobs send must parse back to the values put in. */
class XmlGeneratorTest {

    @Test
    void finishedXmlParsesBackToAnyAttributeValue() throws Exception {
        String value = "/opt/R&D \"Zürich\" <dial>";
        XmlGenerator xml = new XmlGenerator("Dial");
        xml.addOpenTag("Host");
        xml.addLine("JavaClassPath", value);
        xml.addCloseTag();
        xml.addEndTag("Host");
        Element host = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.finish())).getElementsByTagName("Host").item(0);
        assertEquals(value, host.getAttribute("JavaClassPath"));
    }
}
