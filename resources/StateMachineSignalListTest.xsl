<?xml version="1.0" encoding="UTF-8"?>
<!-- Test variant of StateMachineSignalList.xsl: the same interface in the test package, named ...Tst. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="StateMachineSignalList.xsl"/>
  <xsl:variable name="package" select="concat(/stateMachine/@package, '.test')"/>
  <xsl:variable name="suffix" select="'Tst'"/>
</xsl:stylesheet>
