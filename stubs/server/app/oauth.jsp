<!DOCTYPE html>
<!-- Stand-in for the Weibo sign-in page (oauth.jsp on the app-service root): the real sign-in service
     cannot be had. AppServiceStandIn serves it: a right username and password (social.weiboUsers in
     service.json) redirect to oauth.jsp?token=..&username=..&uid=.., which QiiOtherAuthorizationActivity reads. -->
<html>
<head><meta charset="utf-8"><title>微博授权</title></head>
<body>
<p>${message}</p>
<form method="post" action="oauth.jsp">
<input name="username" placeholder="微博账号">
<input name="password" type="password" placeholder="密码">
<input type="submit" value="授权">
</form>
</body>
</html>
