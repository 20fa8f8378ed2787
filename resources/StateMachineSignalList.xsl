<?xml version="1.0" encoding="UTF-8"?>
<!-- State machine XML to <M>SignalListInterface.java: the signal names, for a manager. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:key name="signals" match="transition" use="@signal"/>
  <xsl:variable name="package" select="/stateMachine/@package"/>
  <xsl:variable name="suffix" select="''"/>

  <xsl:template match="/stateMachine">
    <xsl:value-of select="concat('package ', $package, ';&#10;&#10;public interface ', @name, 'SignalListInterface', $suffix, '&#10;{&#10;    String[] SIGNALS = {&#10;')"/>
    <xsl:for-each select="state/transition[generate-id() = generate-id(key('signals', @signal)[1])]">
      <xsl:value-of select="concat('        &quot;', @signal, '&quot;,&#10;')"/>
    </xsl:for-each>
    <xsl:text>    };&#10;}&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
