<?xml version="1.0" encoding="UTF-8"?>
<!--
	Builds the data of the certificate view from a vr:certref (param
	"certificates"). Read by ViewCertDialog: under the document element,
	- the item with id "certgeneral" holds what the General tab shows (main
	  properties, the validation of the certificate and of each issuer of its
	  chain, as rt:issuer), turned into HTML by CertGeneralBuilder.xslt;
	- the item with id "certdetail" holds one flat rt:item per row of the Details
	  table: @name, @value, @type (icon certicon/<type>.png: field, extension,
	  property) and the full text as content.
-->
<xsl:stylesheet version="2.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:xs="http://www.w3.org/2001/XMLSchema"
		xmlns:vr="http://www.torriro.it/jdigitalsign/verifyResult"
		xmlns:rt="http://www.torriro.it/jdigitalsign/resultTree"
		xmlns:f="http://www.torriro.it/jdigitalsign/xslt"
		exclude-result-prefixes="xs f">

	<xsl:include href="VerifyCommon.xslt"/>
	<xsl:output method="xml" encoding="UTF-8" indent="no"/>

	<!-- properties shown in the General tab -->
	<xsl:variable name="general" select="('cert.subject.parsed', 'cert.issuer.parsed', 'cert.validFrom',
			'cert.validTo', 'cert.type', 'cert.trustLevel')"/>
	<!-- properties that are fields of the certificate -->
	<xsl:variable name="fields" select="('cert.version', 'cert.serial', 'cert.sigantureAlgor', 'cert.issuer',
			'cert.validFrom', 'cert.validTo', 'cert.subject', 'cert.pubKeyAlgor', 'cert.pubKey')"/>

	<xsl:template match="vr:certref">
		<xsl:variable name="properties" select="f:cert(.)/vr:properties/vr:property"/>
		<rt:tree id="certificate" name="{f:subject(.)}">
			<rt:item id="certgeneral" name="{f:subject(.)}" result="{vr:validations/@result}">
				<vr:properties>
					<xsl:for-each select="for $id in $general return $properties[@id = $id]">
						<xsl:copy>
							<xsl:copy-of select="@*"/>
						</xsl:copy>
					</xsl:for-each>
				</vr:properties>
				<xsl:copy-of select="vr:validations"/>
				<xsl:for-each select="vr:issuer//vr:certref">
					<rt:issuer name="{f:subject(.)}" result="{vr:validations/@result}">
						<xsl:copy-of select="vr:validations"/>
					</rt:issuer>
				</xsl:for-each>
			</rt:item>
			<rt:item id="certdetail">
				<xsl:apply-templates select="$properties[@id = $fields]" mode="row">
					<xsl:with-param name="type" select="'field'"/>
				</xsl:apply-templates>
				<xsl:apply-templates select="$properties[@id = 'cert.extensions']/vr:property" mode="row">
					<xsl:with-param name="type" select="'extension'"/>
				</xsl:apply-templates>
				<xsl:apply-templates select="$properties[not(@id = ($fields, 'cert.extensions', 'cert.content'))]" mode="row">
					<xsl:with-param name="type" select="'property'"/>
				</xsl:apply-templates>
			</rt:item>
		</rt:tree>
	</xsl:template>

	<!-- a row: a list property shows its items joined, and one a line as text -->
	<xsl:template match="vr:property" mode="row">
		<xsl:param name="type"/>
		<xsl:variable name="items" select="for $p in vr:property return concat(f:label($p), ' = ', f:text($p))"/>
		<rt:item name="{f:label(.)}" value="{(f:text(.)[. != ''], string-join($items, ', '))[1]}" type="{$type}">
			<xsl:value-of select="if (exists($items)) then string-join($items, '&#10;') else f:text(.)"/>
		</rt:item>
	</xsl:template>

</xsl:stylesheet>
