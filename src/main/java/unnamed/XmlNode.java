/*
 * Holds a minimal XML tree in which each node has a tag name and either a text value or a list of
 * children. parse reads one element from the front of a string, recurses into its body and returns
 * the text that follows. toXml writes the tree back out. findChild and addChild work through deep
 * copies made by copyFrom, so the tree does not share nodes with the caller.
 */
package unnamed;

import java.util.ArrayList;

class XmlNode {

    String value;
    String tagName;
    ArrayList children;

    XmlNode() {
        reset();
    }

    /**
     * Takes the text between the first '<' and the first '>' as a tag and checks whether its
     * closing form appears anywhere. "<a>1</a>" gives true; plain text gives false.
     */
    boolean hasClosingTag(String xml) {
        int p1 = xml.indexOf("<");
        int p2 = xml.indexOf(">");
        if ((p1 == -1) || (p2 == -1)) {
            return false;
        }
        String tag = xml.substring(p1 + 1, p2);
        String openingTag = new String("</") + tag + ">";
        if (xml.indexOf(openingTag) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Resets this node, then copies the other recursively, so no child node is shared.
     */
    void copyFrom(XmlNode od) {
        reset();
        this.tagName = od.tagName;
        this.value = od.value;
        for (int i = 0; i < od.children.size(); i++) {
            XmlNode tmp = new XmlNode();
            tmp.copyFrom((XmlNode) od.children.get(i));
            this.children.add(tmp);
        }
    }

    void reset() {
        this.value = "";
        this.tagName = "";
        this.children = new ArrayList();
    }

    /**
     * Attributes are not recognised, because everything between the brackets becomes the tag: "<a
     * x>" looks for "</a x>". The first closing tag ends the element, so a nested element with the
     * same name ends the outer one early.
     */
    String parse(String xml) throws Exception {
        int p1, p2;
        String xml2, remainder = "";
        this.reset();
        xml2 = xml.trim();
        p1 = xml2.indexOf("<");
        p2 = xml2.indexOf(">");
        // Text with no brackets becomes this node's value, with an empty tag name and nothing
        // remaining.
        if ((p1 == -1) && (p2 == -1)) {
            this.value = xml2;
            xml2 = "";
            return remainder;
        }
        if ((p1 == -1) && (p2 >= 0)) {
            String errMsg = new String("Invalid XML format: single '>' found");
            throw new Exception(errMsg);
        }
        if ((p1 >= 0) && (p2 == -1)) {
            String errMsg = new String("Invalid XML format: single '<' found");
            throw new Exception(errMsg);
        }
        String tag = xml2.substring(p1 + 1, p2);
        String closingTag = new String("</") + tag + ">";
        int p3 = xml2.indexOf(closingTag);
        if (p3 == -1) {
            String errMsg = new String("Invalid XML format: '");
            errMsg += closingTag;
            errMsg += "' not found";
            throw new Exception(errMsg);
        }
        String body = xml2.substring(p2 + 1, p3).trim();
        int p4 = p3 + closingTag.length();
        // Text after the closing tag is handed back to the caller to parse as a sibling.
        if ((p4 >= 0) && (p4 < xml2.length())) {
            remainder = xml2.substring(p4, xml2.length()).trim();
        }
        this.tagName = tag;
        // A body without a complete element is stored as the value.
        if (!hasClosingTag(body)) {
            this.value = body.trim();
            return remainder;
        }
        // Each pass consumes one element from the body and keeps the rest, so "<a>1</a><b>2</b>"
        // gives two children. Stray text becomes a child with an empty tag.
        while (body.length() > 0) {
            XmlNode tmp = new XmlNode();
            body = tmp.parse(body);
            this.children.add(tmp);
        }
        return remainder;
    }

    /**
     * Values are written without escaping, and each child is followed by a newline. A node r with
     * child a of value 1 gives "<r><a>1</a>\n</r>".
     */
    String toXml() {
        String header = "<" + tagName;
        String xml = header;
        xml += ">";
        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                XmlNode tmp = (XmlNode) children.get(i);
                xml += tmp.toXml();
                xml += "\n";
            }
        } else {
            xml += value;
        }
        xml += "</";
        xml += tagName;
        xml += ">";
        return new String(xml);
    }

    void setTagName(String value) {
        this.tagName = value;
    }

    String getTagName() {
        return this.tagName;
    }

    void setValue(String value) {
        this.value = value;
    }

    String getValue() {
        return this.value;
    }

    /**
     * Tag names match ignoring case. The first match is copied into node, replacing its content;
     * when nothing matches, false is returned and node is left as it was.
     */
    boolean findChild(String childTag, XmlNode node) {
        for (int i = 0; i < children.size(); i++) {
            XmlNode item = (XmlNode) children.get(i);
            if (item.getTagName().equalsIgnoreCase(childTag)) {
                node.copyFrom(item);
                return true;
            }
        }
        return false;
    }

    void addChild(XmlNode item) {
        // A copy is stored, so later changes to item do not reach this tree.
        XmlNode copy = new XmlNode();
        copy.copyFrom(item);
        children.add(copy);
    }
}
