<!-- Stand-in for the app service's sign-in page (login.jsp): the real page cannot be had.
     Served by AppServiceStandIn from this file, its message in the first paragraph. A phone and password of the
     data file's "accounts" sign in and end on login.jsp?user_token=..&auth_id=..&phone=..,
     the address the app reads (QIINavWebPageActivity). -->
<html>
<head><meta charset="utf-8"><title>登录</title></head>
<body>
<p>{message}</p>
<form method="post" action="login.jsp">
<p>手机号 <input name="phone"></p>
<p>密码 <input name="password" type="password"></p>
<p><input type="submit" value="登录"></p>
</form>
</body>
</html>
