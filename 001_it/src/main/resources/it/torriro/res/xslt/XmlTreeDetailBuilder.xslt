<?xml version="1.0" encoding="UTF-8"?>
<!--
	HTML details of a report tree item (an rt:item built by DocTreeBuilder.xslt):
	its title and result, its validation messages and its property tables.
	Child items are not shown.
-->
<xsl:stylesheet version="2.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:vr="http://www.torriro.it/jdigitalsign/verifyResult"
		xmlns:rt="http://www.torriro.it/jdigitalsign/resultTree"
		exclude-result-prefixes="vr rt">

	<xsl:include href="HtmlCommon.xslt"/>

	<xsl:template match="rt:item | rt:tree">
		<xsl:call-template name="page">
			<xsl:with-param name="details" select="vr:validations | vr:properties"/>
		</xsl:call-template>
	</xsl:template>

</xsl:stylesheet>
