package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSLSchemeInformationType", propOrder = { "schemeTerritory", "pointersToOtherTSL", "nextUpdate" })
public class TSLSchemeInformationType {
	@XmlElement(name = "SchemeTerritory")
	protected String schemeTerritory;
	@XmlElement(name = "PointersToOtherTSL")
	protected OtherTSLPointersType pointersToOtherTSL;
	@XmlElement(name = "NextUpdate")
	protected NextUpdateType nextUpdate;

	public String getSchemeTerritory() {
		return schemeTerritory;
	}

	public void setSchemeTerritory(String value) {
		this.schemeTerritory = value;
	}

	public OtherTSLPointersType getPointersToOtherTSL() {
		return pointersToOtherTSL;
	}

	public void setPointersToOtherTSL(OtherTSLPointersType value) {
		this.pointersToOtherTSL = value;
	}

	public NextUpdateType getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(NextUpdateType value) {
		this.nextUpdate = value;
	}

}
