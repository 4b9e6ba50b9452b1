<?xml version="1.0" encoding="UTF-8"?>
<!--
	Shared part of DocTreeBuilder.xslt and CertTreeBuilder.xslt: the parsed
	certificates (param "certificates", a vr:certificates element) and the texts
	taken from the verify result's properties.
-->
<xsl:stylesheet version="2.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:xs="http://www.w3.org/2001/XMLSchema"
		xmlns:vr="http://www.torriro.it/jdigitalsign/verifyResult"
		xmlns:f="http://www.torriro.it/jdigitalsign/xslt"
		exclude-result-prefixes="xs vr f">

	<!-- vr:certificates, as marshalled next to the verify result -->
	<xsl:param name="certificates" select="()"/>

	<!-- the parsed certificate a vr:certref points to -->
	<xsl:function name="f:cert" as="element(vr:certificate)?">
		<xsl:param name="certref" as="element()?"/>
		<xsl:sequence select="$certificates/descendant-or-self::vr:certificate[@certid = $certref/@certid][1]"/>
	</xsl:function>

	<!-- a property by id -->
	<xsl:function name="f:prop" as="element(vr:property)?">
		<xsl:param name="parent" as="element()?"/>
		<xsl:param name="id" as="xs:string"/>
		<xsl:sequence select="$parent/vr:properties/vr:property[@id = $id][1]"/>
	</xsl:function>

	<!-- the human value of a property: its message, else its value -->
	<xsl:function name="f:text" as="xs:string">
		<xsl:param name="property" as="element()?"/>
		<xsl:sequence select="string(($property/@message[. != ''], $property/@value)[1])"/>
	</xsl:function>

	<!-- the label of a property: its localized name, else its id -->
	<xsl:function name="f:label" as="xs:string">
		<xsl:param name="property" as="element()"/>
		<xsl:sequence select="string(($property/@name[. != ''], $property/@id)[1])"/>
	</xsl:function>

	<!-- the subject name of the certificate a vr:certref points to -->
	<xsl:function name="f:subject" as="xs:string">
		<xsl:param name="certref" as="element()?"/>
		<xsl:variable name="cert" select="f:cert($certref)"/>
		<xsl:sequence select="(f:text(f:prop($cert, 'cert.subject.parsed'))[. != ''],
				f:text(f:prop($cert, 'cert.subject')), '')[1]"/>
	</xsl:function>

</xsl:stylesheet>
