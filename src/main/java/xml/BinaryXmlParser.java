package xml;

import com.android.apksig.internal.apk.AndroidBinXmlParser;

import java.nio.ByteBuffer;

/**
 * Pull parser over a binary Android XML document (an APK's AndroidManifest.xml), read by apksig's
 * parser. current is the event: 2 end of document, 3 start tag, 4 end tag.
 */
public final class BinaryXmlParser {
    private final AndroidBinXmlParser parser;
    public int current;

    public BinaryXmlParser(ByteBuffer buffer) throws ManifestParseException {
        try {
            parser = new AndroidBinXmlParser(buffer);
        } catch (AndroidBinXmlParser.XmlParserException e) {
            throw new ManifestParseException(e);
        }
        current = parser.getEventType();
    }

    public int next() throws ManifestParseException {
        try {
            return current = parser.next();
        } catch (AndroidBinXmlParser.XmlParserException e) {
            throw new ManifestParseException(e);
        }
    }

    public String name() {
        return parser.getName();
    }

    public int attributeCount() {
        return parser.getAttributeCount();
    }

    public String attributeName(int index) throws ManifestParseException {
        try {
            return parser.getAttributeName(index);
        } catch (AndroidBinXmlParser.XmlParserException e) {
            throw new ManifestParseException(e);
        }
    }

    public String attributeString(int index) throws ManifestParseException {
        try {
            return parser.getAttributeStringValue(index);
        } catch (AndroidBinXmlParser.XmlParserException e) {
            throw new ManifestParseException(e);
        }
    }

    /** 1 string, 2 int, 3 reference, 4 boolean, 0 anything else. */
    public int attributeType(int index) throws ManifestParseException {
        try {
            return parser.getAttributeValueType(index);
        } catch (AndroidBinXmlParser.XmlParserException e) {
            throw new ManifestParseException(e);
        }
    }

    /** The value of a boolean attribute (type 4) as its Res_value: type 0x12, data 0 or 1. */
    public XmlValue attributeValue(int index) throws ManifestParseException {
        try {
            return new XmlValue(0x12, parser.getAttributeBooleanValue(index) ? 1 : 0);
        } catch (AndroidBinXmlParser.XmlParserException e) {
            throw new ManifestParseException(e);
        }
    }
}
