<?xml version="1.0" encoding="UTF-8"?>
<!--
  Test variant of StateMachine.xsl (<M>ContextTest.sm): the context
  <M>ContextTestContext (SMC names its file after <M>ContextTest.sm), in the
  test package, calls its owner, a
  <M>StateInterfaceTst.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="StateMachine.xsl"/>
  <xsl:variable name="package" select="concat(/stateMachine/@package, '.test')"/>
  <xsl:variable name="suffix" select="'Tst'"/>
  <xsl:variable name="context" select="concat(/stateMachine/@name, 'ContextTestContext')"/>
</xsl:stylesheet>
