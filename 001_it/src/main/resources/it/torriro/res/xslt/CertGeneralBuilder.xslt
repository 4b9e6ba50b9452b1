<?xml version="1.0" encoding="UTF-8"?>
<!--
	HTML of the General tab of the certificate view, from the "certgeneral" item
	built by CertTreeBuilder.xslt: the subject, the main properties, the
	validation of the certificate and that of each issuer of its chain.
-->
<xsl:stylesheet version="2.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:vr="http://www.torriro.it/jdigitalsign/verifyResult"
		xmlns:rt="http://www.torriro.it/jdigitalsign/resultTree"
		exclude-result-prefixes="vr rt">

	<xsl:include href="HtmlCommon.xslt"/>

	<xsl:template match="rt:item">
		<xsl:call-template name="page">
			<xsl:with-param name="details" select="vr:properties | vr:validations | rt:issuer"/>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="rt:issuer" mode="html">
		<h3 class="{@result}"><xsl:value-of select="@name"/></h3>
		<xsl:apply-templates select="vr:validations" mode="html"/>
	</xsl:template>

</xsl:stylesheet>
