package xml;

/**
 * An attribute's typed value as the binary format stores it (a Res_value): type 0x12 is a boolean.
 */
public final class XmlValue {
    public final int type;
    public final int data;

    public XmlValue(int type, int data) {
        this.type = type;
        this.data = data;
    }
}
