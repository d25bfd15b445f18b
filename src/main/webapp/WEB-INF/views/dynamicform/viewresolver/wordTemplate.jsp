<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>模板文件</title></head>
<body>
<h1>模板文件</h1>
</body>
</html>
