<?xml version="1.0" encoding="UTF-8"?>
<!--
  State machine XML to SMC input (<M>.sm). The SMC context, <M>Context,
  calls each action on its owner, a <M>StateInterface.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:variable name="name" select="/stateMachine/@name"/>
  <xsl:variable name="package" select="/stateMachine/@package"/>
  <xsl:variable name="suffix" select="''"/>
  <xsl:variable name="context" select="concat($name, 'Context')"/>

  <xsl:template match="/stateMachine">
    <xsl:text>%class </xsl:text>
    <xsl:value-of select="concat($name, 'StateInterface', $suffix)"/>
    <xsl:text>&#10;%package </xsl:text>
    <xsl:value-of select="$package"/>
    <xsl:text>&#10;%fsmclass </xsl:text>
    <xsl:value-of select="$context"/>
    <xsl:text>&#10;%start </xsl:text>
    <xsl:value-of select="concat($name, 'Map::', @start)"/>
    <xsl:text>&#10;%map </xsl:text>
    <xsl:value-of select="concat($name, 'Map')"/>
    <xsl:text>&#10;%%&#10;</xsl:text>
    <xsl:apply-templates select="state"/>
    <xsl:text>%%&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="state">
    <xsl:value-of select="@name"/>
    <xsl:text>&#10;{&#10;</xsl:text>
    <xsl:for-each select="transition">
      <xsl:value-of select="concat('    ', @signal, '&#10;        ', @target, '&#10;        {&#10;')"/>
      <xsl:for-each select="action">
        <xsl:value-of select="concat('            ', @name, '();&#10;')"/>
      </xsl:for-each>
      <xsl:text>        }&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>}&#10;&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
