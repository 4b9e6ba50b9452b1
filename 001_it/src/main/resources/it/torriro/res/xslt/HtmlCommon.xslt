<?xml version="1.0" encoding="UTF-8"?>
<!--
	Shared part of XmlTreeDetailBuilder.xslt and CertGeneralBuilder.xslt: an HTML
	page (HTML 3.2 and simple CSS, for a JEditorPane) with a title coloured by
	its result, the validation messages and the property tables of an item.
-->
<xsl:stylesheet version="2.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:vr="http://www.torriro.it/jdigitalsign/verifyResult"
		xmlns:rt="http://www.torriro.it/jdigitalsign/resultTree"
		exclude-result-prefixes="vr rt">

	<!-- no content-type meta: JEditorPane.setText drops a page that has one -->
	<xsl:output method="html" encoding="UTF-8" indent="no" include-content-type="no"/>

	<!-- the page of an item: its title, then its details in document order -->
	<xsl:template name="page">
		<xsl:param name="details"/>
		<html>
			<head>
				<style type="text/css">
					body { font-family: sans-serif; font-size: 11pt; }
					h2 { font-size: 14pt; margin-top: 2px; margin-bottom: 4px; }
					h3 { font-size: 12pt; margin-top: 8px; margin-bottom: 2px; }
					td { vertical-align: top; }
					td.label { font-weight: bold; }
					.ok { color: #007000; }
					.warning { color: #b06000; }
					.error { color: #c00000; }
					.condition { color: #606060; }
				</style>
			</head>
			<body>
				<h2 class="{@result}"><xsl:value-of select="@name"/></h2>
				<xsl:apply-templates select="$details" mode="html"/>
			</body>
		</html>
	</xsl:template>

	<!-- validation messages (with their causes) and conditions -->
	<xsl:template match="vr:validations" mode="html">
		<table border="0" cellspacing="0" cellpadding="2">
			<xsl:for-each select="vr:validation">
				<tr>
					<td class="{@result}">&#x2022;</td>
					<td class="{@result}">
						<xsl:value-of select="@message"/>
						<xsl:for-each select=".//vr:cause[@message != '']">
							<br/><xsl:value-of select="@message"/>
						</xsl:for-each>
					</td>
				</tr>
			</xsl:for-each>
			<xsl:for-each select="vr:condition[@message != '']">
				<tr>
					<td/>
					<td class="condition"><xsl:value-of select="@id"/>: <xsl:value-of select="@message"/></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>

	<!-- a property table; a list property holds a nested table -->
	<xsl:template match="vr:properties | vr:property" mode="html">
		<xsl:if test="vr:property">
			<table border="0" cellspacing="0" cellpadding="2">
				<xsl:for-each select="vr:property">
					<tr>
						<td class="label"><xsl:value-of select="(@name[. != ''], @id)[1]"/></td>
						<td>
							<xsl:call-template name="breakLong">
								<xsl:with-param name="text" select="string((@message[. != ''], @value)[1])"/>
							</xsl:call-template>
							<xsl:apply-templates select="." mode="html"/>
						</td>
					</tr>
				</xsl:for-each>
			</table>
		</xsl:if>
	</xsl:template>

	<!-- long unbroken values (hashes, keys) are cut in lines of 64 characters -->
	<xsl:template name="breakLong">
		<xsl:param name="text"/>
		<xsl:choose>
			<xsl:when test="string-length($text) &gt; 64 and not(contains($text, ' '))">
				<xsl:analyze-string select="$text" regex=".{{1,64}}">
					<xsl:matching-substring>
						<xsl:value-of select="."/><br/>
					</xsl:matching-substring>
				</xsl:analyze-string>
			</xsl:when>
			<xsl:otherwise>
				<xsl:value-of select="$text"/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

</xsl:stylesheet>
