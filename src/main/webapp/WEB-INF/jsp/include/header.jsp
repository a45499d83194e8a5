<%@ page pageEncoding="UTF-8" import="com.draredor.view.util.I18nManager" %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= request.getAttribute("_title") != null ? request.getAttribute("_title") : I18nManager.get(request, "ui.en.product") %></title>
