package it.torriro.jdigitalsign.schema.verify_profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A rule parameter: the rule value when it has no name, otherwise a named
 * condition compared with its operator (== != &gt; &lt; &gt;= &lt;=).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param", propOrder = { "value" })
public class Param {

    @XmlValue
    protected String value;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String op;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String value) {
        this.op = value;
    }

}
