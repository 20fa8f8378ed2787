<?xml version="1.0" encoding="UTF-8"?>
<!-- State machine XML to <M>StateInterface.java: a method per action, called by the SMC context on its owner. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:key name="actions" match="action" use="@name"/>
  <xsl:variable name="package" select="/stateMachine/@package"/>
  <xsl:variable name="suffix" select="''"/>

  <xsl:template match="/stateMachine">
    <xsl:value-of select="concat('package ', $package, ';&#10;&#10;public interface ', @name, 'StateInterface', $suffix, '&#10;{&#10;')"/>
    <xsl:for-each select="state/transition/action[generate-id() = generate-id(key('actions', @name)[1])]">
      <xsl:value-of select="concat('    void ', @name, '();&#10;')"/>
    </xsl:for-each>
    <xsl:text>}&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
