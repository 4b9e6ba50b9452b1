<?xml version="1.0" encoding="UTF-8"?>
<!--
	Builds the report tree from a verify result (vr:document; param
	"certificates"). Read by XmlTreeBuilder: the document element is the hidden
	root, its rt:item children (recursively) the tree, with @name (text), @id
	(kind), @result (ok|warning|error), @refid (certificate to view) and @signid
	(signature to countersign). The other children of an rt:item (copies of
	vr:validations and vr:properties) are its details, for XmlTreeDetailBuilder.

	Every layer of the document is listed at the top level, outer first, so that
	the innermost content is the last "content" row.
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

	<!-- group titles (the verify result has no text for them) -->
	<xsl:variable name="signersTitle" select="'Signatures'"/>
	<xsl:variable name="recipientsTitle" select="'Recipients'"/>
	<xsl:variable name="timestampsTitle" select="'Timestamps'"/>
	<xsl:variable name="otherTitle" select="'Other information'"/>
	<xsl:variable name="certificatesTitle" select="'Attached certificates'"/>
	<xsl:variable name="unknownTitle" select="'Signature'"/>

	<!-- the certificate properties shown in the details of a signer -->
	<xsl:variable name="certSummary" select="('cert.subject.parsed', 'cert.issuer.parsed',
			'cert.validFrom', 'cert.validTo', 'cert.trustLevel')"/>

	<xsl:template match="vr:document">
		<rt:tree id="document" name="{f:docName(.)}">
			<xsl:apply-templates select="." mode="layer"/>
			<xsl:variable name="certrefs" select="(descendant-or-self::vr:document/(vr:cades | vr:xades)
					/vr:certrefs/vr:certref)[not(ancestor::vr:timestamp)]"/>
			<xsl:if test="$certrefs">
				<rt:item id="other" name="{$otherTitle}">
					<rt:item id="certificates" name="{$certificatesTitle}" result="{f:worst($certrefs/vr:validations/@result)}">
						<xsl:for-each-group select="$certrefs" group-by="@certid">
							<rt:item id="certificate" name="{f:subject(.)}" result="{vr:validations/@result}">
								<xsl:copy-of select="@refid"/>
								<xsl:apply-templates select="." mode="summary"/>
							</rt:item>
						</xsl:for-each-group>
					</rt:item>
				</rt:item>
			</xsl:if>
		</rt:tree>
	</xsl:template>

	<!-- one document layer: an envelope (cades, p7x) is a "document" followed by
		its inner layer; anything else is the "content" itself -->
	<xsl:template match="vr:document" mode="layer">
		<xsl:variable name="envelope" select="vr:cades | vr:p7x"/>
		<rt:item id="{if ($envelope) then 'document' else 'content'}" name="{f:docName(.)}">
			<xsl:copy-of select="$envelope/@result"/>
			<xsl:copy-of select="vr:properties, (vr:cades | vr:pades | vr:xades | vr:p7x)/vr:properties"/>
		</rt:item>
		<xsl:apply-templates select="vr:cades | vr:pades | vr:xades | vr:p7x" mode="layer"/>
		<xsl:apply-templates select="$envelope/vr:content/vr:document" mode="layer"/>
	</xsl:template>

	<xsl:template match="vr:cades | vr:xades" mode="layer">
		<xsl:apply-templates select="vr:signatures | vr:recipients"/>
	</xsl:template>

	<xsl:template match="vr:pades" mode="layer">
		<xsl:if test="vr:signerpades">
			<rt:item id="signers" name="{$signersTitle}" result="{@result}">
				<xsl:apply-templates select="vr:signerpades"/>
			</rt:item>
		</xsl:if>
	</xsl:template>

	<xsl:template match="vr:p7x" mode="layer">
		<rt:item id="timestamps" name="{$timestampsTitle}" result="{vr:timestamps/@result}">
			<xsl:apply-templates select="vr:timestamps/vr:timestamp"/>
		</rt:item>
	</xsl:template>

	<xsl:template match="vr:signatures">
		<rt:item id="signers" name="{$signersTitle}" result="{@result}">
			<xsl:apply-templates select="vr:signature"/>
		</rt:item>
	</xsl:template>

	<!-- a signer; its countersignatures are its direct children -->
	<xsl:template match="vr:signature">
		<xsl:param name="pades" select="()"/>
		<rt:item id="signer" name="{(f:subject(vr:certref)[. != ''], $unknownTitle)[1]}"
				result="{($pades/@result, @result)[1]}">
			<xsl:copy-of select="vr:certref/@refid, @signid"/>
			<xsl:copy-of select="$pades/vr:validations, vr:validations, vr:properties, $pades/vr:properties"/>
			<xsl:apply-templates select="vr:certref" mode="summary"/>
			<xsl:apply-templates select="vr:countersigns/vr:signatures/vr:signature, vr:timestamp"/>
		</rt:item>
	</xsl:template>

	<xsl:template match="vr:signerpades">
		<xsl:choose>
			<xsl:when test="vr:cades/vr:signatures/vr:signature | vr:timestamp">
				<xsl:apply-templates select="vr:cades/vr:signatures/vr:signature | vr:timestamp">
					<xsl:with-param name="pades" select="."/>
				</xsl:apply-templates>
			</xsl:when>
			<xsl:otherwise>
				<rt:item id="signer" name="{$unknownTitle}" result="{@result}">
					<xsl:copy-of select="vr:validations, vr:properties"/>
				</rt:item>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- a timestamp, named by its time and authority; its certificate is the
		one of the authority's signature -->
	<xsl:template match="vr:timestamp">
		<xsl:param name="pades" select="()"/>
		<xsl:variable name="signature" select="vr:cades/vr:signatures/vr:signature[1]"/>
		<xsl:variable name="time" select="f:text(f:prop(., 'tst.time'))"/>
		<xsl:variable name="tsa" select="f:subject($signature/vr:certref)"/>
		<rt:item id="timestamp" name="{string-join(($tsa[. != ''], $time[. != '']), ' - ')}"
				result="{($pades/@result, @result)[1]}">
			<xsl:copy-of select="$signature/vr:certref/@refid"/>
			<xsl:copy-of select="$pades/vr:validations, vr:validations, $signature/vr:validations,
					vr:properties, $pades/vr:properties"/>
			<xsl:apply-templates select="$signature/vr:certref" mode="summary"/>
		</rt:item>
	</xsl:template>

	<xsl:template match="vr:recipients">
		<rt:item id="recipients" name="{$recipientsTitle}" result="{@result}">
			<xsl:copy-of select="vr:validations, vr:properties"/>
			<xsl:apply-templates select="vr:recipient"/>
		</rt:item>
	</xsl:template>

	<xsl:template match="vr:recipient">
		<rt:item id="recipient" name="{(f:subject(vr:certref)[. != ''],
				f:text(f:prop(., 'recipient.type')), @recipid)[. != ''][1]}" result="{@result}">
			<xsl:copy-of select="vr:certref/@refid"/>
			<xsl:copy-of select="vr:validations, vr:properties"/>
			<xsl:apply-templates select="vr:certref" mode="summary"/>
		</rt:item>
	</xsl:template>

	<!-- details of a certificate: its validation and main properties -->
	<xsl:template match="vr:certref" mode="summary">
		<xsl:copy-of select="vr:validations"/>
		<vr:properties>
			<xsl:variable name="properties" select="f:cert(.)/vr:properties/vr:property"/>
			<xsl:for-each select="for $id in $certSummary return $properties[@id = $id]">
				<xsl:copy>
					<xsl:copy-of select="@*"/>
				</xsl:copy>
			</xsl:for-each>
		</vr:properties>
	</xsl:template>

	<!-- the file name of a document, else its localized type -->
	<xsl:function name="f:docName" as="xs:string">
		<xsl:param name="document" as="element()"/>
		<xsl:sequence select="(f:text(f:prop($document, 'doc.fileName'))[. != ''],
				f:text(f:prop($document, 'doc.type')))[1]"/>
	</xsl:function>

	<!-- the worst of some results -->
	<xsl:function name="f:worst" as="xs:string">
		<xsl:param name="results" as="xs:string*"/>
		<xsl:sequence select="(('error', 'warning', 'ok')[. = $results], '')[1]"/>
	</xsl:function>

</xsl:stylesheet>
