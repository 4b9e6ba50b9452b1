package it.torriro.jdigitalsign.schema.verify_profile;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="base">
 *       &lt;sequence>
 *         &lt;element ref="target" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="base" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="rule" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "target", "base", "rule" })
@XmlRootElement(name = "validator")
public class Validator extends Base {

    // propOrder fixes the output order as every target, then every base, then every rule. This
    // holds no matter what order the lists were filled in.
    protected List<String> target;
    // Although the class extends Base, the child elements named base hold Refid values, not Base
    // objects.
    protected List<Refid> base;
    // Rules are kept in document order, so any processing that walks this list sees them in the
    // order they were written.
    protected List<Rule> rule;

    /**
     * Gets the value of the target property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the target property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTarget().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getTarget() {
        // The list is created on first access. Until then the field is null, and marshalling
        // writes no target elements.
        if (target == null) {
            target = new ArrayList<String>();
        }
        return this.target;
    }

    /**
     * Gets the value of the base property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the base property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getBase().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Refid }
     * 
     * 
     */
    public List<Refid> getBase() {
        // The list is created lazily, so the getter never returns null. It returns the live list,
        // not a copy.
        if (base == null) {
            base = new ArrayList<Refid>();
        }
        return this.base;
    }

    /**
     * Gets the value of the rule property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rule property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRule().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Rule }
     * 
     * 
     */
    public List<Rule> getRule() {
        // The list is created lazily so the getter never returns null. Changes to the returned
        // list are marshalled.
        if (rule == null) {
            rule = new ArrayList<Rule>();
        }
        return this.rule;
    }

}
